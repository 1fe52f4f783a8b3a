package com.taltetor.memorygame

import android.app.Fragment
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * This Fragment shows the card grid of a memory game level.
 */
open class MemoryGameFragment : Fragment(), MemoryBoard.BoardListener {

    /**
     * memory board with the game logic
     */
    protected lateinit var game: MemoryBoard

    /**
     * list of images for the adapter according to each board position
     */
    protected lateinit var board: IntArray

    /**
     * bitmap shown for hidden cards
     */
    protected lateinit var invalidBitmap: Bitmap

    /**
     * gridview where cards are placed
     */
    protected lateinit var gridView: RecyclerView

    /**
     * adapter to fill the gridview
     */
    protected lateinit var imageAdapter: ImageAdapter

    /**
     * container of the top bar and the memorize text, flipped when switching between them
     */
    protected lateinit var topContainer: LinearLayout

    /**
     * the top bar with move count
     */
    protected lateinit var topBar: ConstraintLayout


    /**
     * a simple text box shown while memorizing.
     */
    protected lateinit var memorize: ConstraintLayout

    /**
     * flag to enable or disable sound effects
     */
    private var soundEnabled: Boolean = false

    /**
     * flag to enable card flipping
     */
    protected var inputEnabled = false

    /**
     * size of each card
     */
    protected var cellSize = 0.0
        private set

    /**
     * size of the card images used on the board
     */
    protected var tileSize = 0
        private set

    /**
     * the number of cards on the current board
     */
    protected var cardCount = 0

    /**
     * Text to display the current level. Optional.
     */
    protected var levelText: TextView? = null

    /**
     * The number of flips.
     */
    private var moves:Int = 0

    /**
     * The current level index.
     */
    private var level: Int = 0

    /**
     * Required to have a mecanism to call routines after a delay
     */
    protected val handler = Handler()

    /**
     * This is a handler delayed runnable
     */
    protected var pendingAction: Runnable? = null
        private set


    /**
     * The icon showing the stars the current move count earns.
     */
    private var starIcon:ImageView? = null

    /**
     * Shared by every decode here. With inScaled false, resources decode at their stored pixel
     * size and scaleToWidth alone sets the final width.
     */
    protected val decodeOptions = BitmapFactory.Options()

    /**
     * Main initializer: inflates the layout and starts the game of the level given in the arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        level = arguments.getInt("position")

        // Must be set before inflateLayout, whose computeTileSize divides by the square root of
        // cardCount.
        cardCount = LevelTable.levels[level].cardCount

        val v = inflateLayout(inflater, container)

        // Must run after inflateLayout, because startGame writes movesText, levelText and starIcon
        // and animates topContainer.
        startGame(cardCount, LevelTable.levels[level].groupSize)

        decodeOptions.inScaled = false

        // Only possible after startGame, since backImage comes from the board built there.
        // invalidBitmap is still assigned before the delayed hide in revealBoard reads it.
        val bitmap = BitmapFactory.decodeResource(resources, game.backImage, decodeOptions)
        invalidBitmap = CardTheme.ThemeHelper.scaleToWidth(bitmap,tileSize)

        return v
    }

    /**
     * Layout infaltion and element recovery from the result.
     */
    protected open fun inflateLayout(inflater: LayoutInflater?, container: ViewGroup?): ViewGroup {
        val v = inflater!!.inflate(R.layout.fragment_memory, container, false) as ViewGroup

        topBar = v.findViewById(R.id.points)
        memorize = v.findViewById(R.id.memorize)
        val memText = memorize.findViewById(R.id.memorize_text) as TextView
        memText.typeface = MainActivity.font
        topContainer = v.findViewById(R.id.top_container)

        applyBackground(v)
        computeTileSize()
        // Getting TextView of moves and level
        movesText = v.findViewById(R.id.moves_text) as TextView
        movesText.typeface = MainActivity.font
        movesText.setTextColor(resources.getColor(R.color.white_text))
        levelText = v.findViewById(R.id.level) as TextView
        levelText?.typeface = MainActivity.font
        levelText?.setTextColor(resources.getColor(R.color.white_text))

        // Init GridView
        val layoutManager: FlexboxLayoutManager = FlexboxLayoutManager(activity, FlexDirection.ROW)
        layoutManager.justifyContent = 2
        imageAdapter = ImageAdapter()
        gridView = v.findViewById(R.id.memory_grid) as RecyclerView
        gridView.layoutManager = layoutManager
        gridView.adapter = imageAdapter
        gridView.invalidate()

        starIcon = v.findViewById(R.id.star_icon) as ImageView


        // My button selector
        val buttonBack = ButtonBinder.ButtonStyle(resources.getDrawable(R.mipmap.button_back),
                resources.getDrawable(R.mipmap.button_back_pressed),
                {
                    // Confirming exit posts a MainMenuEvent on the default EventBus instead of
                    // finishing directly.
                    ConfirmDialog.show(activity, activity.getString(R.string.confirm_exit),
                            { org.greenrobot.eventbus.EventBus.getDefault().post(GameEvents.MainMenuEvent()) })
                }
        )
        val reloadBtn = ButtonBinder.ButtonStyle(resources.getDrawable(R.mipmap.reload_button),
                resources.getDrawable(R.mipmap.reload_button_pressed),
                {
                    ConfirmDialog.show(activity, activity.getString(R.string.confirm_reload),
                            { rebuildAdapter() })
                }
        )
        ButtonBinder.bind(v, buttonBack, reloadBtn)
        return v
    }

    protected fun applyBackground(view: View) {
        decodeOptions.inScaled = false
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.background_rev, decodeOptions)

        // The background is scaled to the full display width.
        view.background  = BitmapDrawable(resources, CardTheme.ThemeHelper.scaleToWidth(bitmap,activity.windowManager.defaultDisplay.width))
    }


    protected fun computeTileSize() {
        // Track device dimensions
        val displayWidth = activity.windowManager.defaultDisplay.width.toDouble()
        val displayHeight = activity.windowManager.defaultDisplay.height.toDouble() * 0.85

        // Compute optimal length and width of each cell for the image grid:
        val min = Math.min(displayWidth, displayHeight);
        // Worked example: 1080x1920 display, height x 0.85 = 1632, min = 1080; 16 cards give sqrt
        // 4, so cellSize = 270, inside the clamp of 199.8 (18.5%) to 432 (40%). With 0 cards the
        // division gives Infinity, which the 40% cap clamps.
        val cardsPerSide = Math.round(Math.sqrt(cardCount.toDouble()))
        cellSize = min / cardsPerSide
        cellSize = Math.min(cellSize, min*0.4)
        cellSize = Math.max(min*0.185, cellSize)
        tileSize = cellSize.toInt()
    }

    /**
     * Swap the image of a gridview item with a delay without having to be inside the Adapter bind.
     */
    protected fun swapImage(v: View?, newImage: Bitmap) {

        // getChildAt returns null for indexes with no attached child.
        if(v == null) return
        // Animate the flip of the card
        YoYo.with(Techniques.FlipOutY).duration(700).playOn(v)

        (v as ImageView).setImageBitmap(newImage)

        // Every swap, hiding ones included, ends in a finish check when the flip-in ends.
        YoYo.with(Techniques.FlipInY).duration(700).onEnd({game.checkFinished()}).playOn(v)
    }

    /**
     * Initialize a new game with a given number of cards and cards per group.
     */
    protected open fun startGame(cardCount: Int, groupSize:Int) {
        // Blocks clicks until revealBoard's delayed action hides the cards again.
        inputEnabled = false
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        val theme = ThemeSelector.createTheme(sharedPref)

        game = MemoryBoard(cardCount, theme, groupSize)
        game.addListener(this)
        game.reset()
        
        board = game.getCardValues()
        moves = 0
        revealBoard()

        movesText.text = String.format("%s %d",getString(R.string.moves), moves)
        levelText?.text = String.format("%s %d",getString(R.string.level), level + 1)
        starIcon?.background = resources.getDrawable(R.mipmap.star_new)
    }


    /**
     * Flip and showing the card images for a moment. Disabling input until images are hidden.
     */
    protected fun revealBoard() {
        // Drops the delayed actions of the board before, so none hides or enables this one.
        handler.removeCallbacksAndMessages(null)
        // Flip and reveal all images
        YoYo.with(Techniques.FlipOutX).duration(150).playOn(topContainer)
        topBar.visibility = View.GONE
        memorize.visibility = View.VISIBLE
        YoYo.with(Techniques.FlipInX).duration(150).playOn(topContainer)

        // Wait and hide all images after a delay that grows with the card count
        scheduleAction(cardCount * 250L, {
            YoYo.with(Techniques.FlipOutX).duration(550).playOn(topContainer)
            topBar.visibility = View.VISIBLE
            memorize.visibility = View.GONE
            YoYo.with(Techniques.FlipInX).duration(550).playOn(topContainer)

            decodeOptions.inScaled = false

            // flip all cards back
            for (i in 0..board.size-1) {
                // Child index is used as the board position. This holds while every card is
                // attached in adapter order.
                swapImage(gridView.getChildAt(i), invalidBitmap)
                // Resetting to backImage lets the equality check in onCardClicked tell hidden
                // cards from shown ones.
                board[i] = game.backImage
            }

            // Enabled only after all cards are hidden, so clicks during memorizing are ignored by
            // the adapter.
            inputEnabled = true

            onRevealFinished()
        })
    }

    override fun onDestroy() {
        handler.removeCallbacks(pendingAction)
        super.onDestroy()
    }

    /**
     * On match callback
     */
    override fun onMatch() {
        if(soundEnabled) SoundManager.playEffect(activity, SoundManager.Effect.GOOD)
    }

    /**
     * On mismatch callback
     */
    override fun onMismatch(indexes: ArrayList<Int>, index: Int) {
        // Copied so the delayed action flips back the indexes as they were at the mismatch, even
        // if the board changes the list within the 350 ms.
        val list = indexes.clone() as ArrayList<Int>
        scheduleAction(350L, {
            decodeOptions.inScaled = false
            //flip the card
            swapImage(gridView.getChildAt(index), invalidBitmap)
            for(ind in list) {
                //hide the card again on the board
                board[ind] = game.backImage
                //flip cards
                swapImage(gridView.getChildAt(ind), invalidBitmap)
            }
            // Written after the loop so the card that caused the mismatch is hidden on the board
            // as well as on screen.
            board[index] = game.backImage
        })
        if(soundEnabled) SoundManager.playEffect(activity, SoundManager.Effect.WRONG)
    }


    /**
     * When all cards have been matched.
     */
    override fun onFinished() {
        // Stops further card clicks while the win dialog is up.
        inputEnabled = false
        // Stored before showWinDialog, which reads the level's score back for the best count.
        SaveData.setLevelScore(level, moves)
        SaveData.save()

        showWinDialog()

        if(soundEnabled) SoundManager.playEffect(activity, SoundManager.Effect.SMALL_WIN)

        GameProgress.recordTotalScore(SaveData.getTotalScore())
        GameProgress.recordLevelsReached(SaveData.getHighestLevel()+1)
    }

    /**
     * Shows the dialog when the game is finished.
     */
    protected open fun showWinDialog() {
        // Creating the builder
        val dlgBuilder = AlertDialog.Builder(activity)
                .setOnDismissListener {
                    // This removes the system navigation from view.
                    hideSystemUi()
                }.setCancelable(false)


        val dlg = dlgBuilder.create()
        dlg.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val inflater = LayoutInflater.from(activity)
        dlg.window.decorView.setBackgroundResource(android.R.color.transparent)

        val dialog = inflater.inflate(R.layout.basic_levels_won_dialog, null)

        val scoreText = dialog.findViewById(R.id.score) as TextView
        scoreText.typeface = MainActivity.font

        val bestScoreText = dialog.findViewById(R.id.best_score) as TextView
        bestScoreText.typeface = MainActivity.font

        val scoreCount = dialog.findViewById(R.id.score_cnt) as TextView
        scoreCount.typeface = MainActivity.font
        scoreCount.text = moves.toString()

        val bestScoreCount = dialog.findViewById(R.id.best_score_cnt) as TextView
        bestScoreCount.typeface = MainActivity.font
        bestScoreCount.text = SaveData.getLevelScore(level).toString()

        // Three stars fill all slots and two fill left and center. Any other result, zero
        // included, shows only the left star.
        when (LevelTable.calculateStars(moves, LevelTable.levels[level].optimalMoves)) {
            2 -> {
                dialog.findViewById<ImageView>(R.id.star_left).setImageDrawable(resources.getDrawable(R.mipmap.star_left))
                dialog.findViewById<ImageView>(R.id.star_center).setImageDrawable(resources.getDrawable(R.mipmap.star_center))
            }
            3 -> {
                dialog.findViewById<ImageView>(R.id.star_left).setImageDrawable(resources.getDrawable(R.mipmap.star_left))
                dialog.findViewById<ImageView>(R.id.star_center).setImageDrawable(resources.getDrawable(R.mipmap.star_center))
                dialog.findViewById<ImageView>(R.id.star_right).setImageDrawable(resources.getDrawable(R.mipmap.star_right))
            }
            else -> dialog.findViewById<ImageView>(R.id.star_left).setImageDrawable(resources.getDrawable(R.mipmap.star_left))
        }


        val menu = dialog.findViewById(R.id.menu_button) as ImageView
        // My button selector
        menu.setOnClickListener({
            dlg.dismiss()
            org.greenrobot.eventbus.EventBus.getDefault().post(GameEvents.MainMenuEvent())
        })
        menu.setOnTouchListener { _, ev ->

                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        menu.setImageDrawable(resources.getDrawable(R.mipmap.menu_button_pressed))
                    }
                    if (ev.action == MotionEvent.ACTION_UP) {
                        menu.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
                    }
                    if (ev.action == MotionEvent.ACTION_CANCEL) {
                        menu.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
                    }
                    // Returning false leaves the event to the click listener. This listener only
                    // swaps the pressed image.
                    false
                }

        val next = dialog.findViewById(R.id.next_button) as ImageView
        // My button selector
        next.setOnClickListener({
            dlg.dismiss()
            // After the last level nothing restarts and level stays on it, so reload replays it.
            if(level + 1 < LevelTable.levels.size) {
                level++
                cardCount = LevelTable.levels[level].cardCount
                // A fresh adapter is needed because the card count, and so the board size and cell
                // size, may change.
                imageAdapter = ImageAdapter()
                gridView.adapter = imageAdapter
                // Runs before the new adapter creates holders on the next layout, so they take the
                // updated cellSize.
                computeTileSize()
                startGame(cardCount, LevelTable.levels[level].groupSize)
            }
        })
        next.setOnTouchListener { _, ev ->

                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        next.setImageDrawable(resources.getDrawable(R.mipmap.next_button_pressed))
                    }
                    if (ev.action == MotionEvent.ACTION_UP) {
                        next.setImageDrawable(resources.getDrawable(R.mipmap.next_button))
                    }
                    if (ev.action == MotionEvent.ACTION_CANCEL) {
                        next.setImageDrawable(resources.getDrawable(R.mipmap.next_button))
                    }
                    false
                }

        val reload = dialog.findViewById(R.id.reload_button) as ImageView
        // My button selector
        reload.setOnClickListener({
            dlg.dismiss()
            rebuildAdapter()
        })
        reload.setOnTouchListener { _, ev ->

                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        reload.setImageDrawable(resources.getDrawable(R.mipmap.reload_button_pressed))
                    }
                    if (ev.action == MotionEvent.ACTION_UP) {
                        reload.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
                    }
                    if (ev.action == MotionEvent.ACTION_CANCEL) {
                        reload.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
                    }
                    false
                }

        // Show dialog
        dlg.setView(dialog)
        dlg.show()
    }

    /**
     * Restarts the current board.
     */
    private fun rebuildAdapter() {
        // A new adapter drops recycled holders, so every card rebinds from the board that
        // startGame rebuilds.
        imageAdapter = ImageAdapter()
        gridView.adapter = imageAdapter
        startGame(cardCount, LevelTable.levels[level].groupSize)
    }

    /**
     * Hides the status and navigation bars; sticky immersive mode from KitKat on.
     */
    protected fun hideSystemUi() {
        // IMMERSIVE_STICKY exists only from KitKat, so older devices get the same flags without
        // it.
        val uiOptions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        activity.window.decorView.systemUiVisibility = uiOptions
    }

    /**
     * Hook called once the cards are hidden again and input is enabled.
     */
    protected open fun onRevealFinished() {

    }
    /**
     * Runs the action after a delay, waiting while MainActivity.interstitialPending is set.
     */
    private fun scheduleAction(delay: Long, action: (()->Unit)?) {
        if (MainActivity.interstitialPending){
            // Polls every 100 ms. The full delay only starts counting once the flag clears.
            handler .postDelayed({ scheduleAction(delay, action) }, 100)
        } else {
            // Each call replaces pendingAction, so onDestroy only cancels the most recently stored
            // action.
            pendingAction =  action?.let { Runnable(it) }
            handler.postDelayed(pendingAction, delay)
        }
    }

    /**
     * Text showing the move count.
     */
    protected lateinit var movesText: TextView
    /**
     * Callback when a card is clicked. Denies if input is disabled
     */
    protected open fun onCardClicked(v:View, index:Int){
        // Counted before flipCard, so a rejected flip (-1) still costs a move and can lower the
        // stars.
        moves++
        when (LevelTable.calculateStars(moves, LevelTable.levels[level].optimalMoves)) {
            2 -> starIcon?.background = resources.getDrawable(R.mipmap.star_new_half)
            3 -> starIcon?.background = resources.getDrawable(R.mipmap.star_new)
            else -> starIcon?.background = resources.getDrawable(R.mipmap.star_new_small)
        }

        // get the image id of the flipped card, -1 if it can't be flipped
        var selectedImage = game.flipCard(index)

        // -1 means the card cannot be flipped. An equal value means the face is already shown.
        // Both skip the animation and the board write.
        if(selectedImage == -1 || selectedImage == board[index]) return

        // Decoding a bitmap to set, plus scaling it down
        val bitmap = BitmapFactory.decodeResource(resources, selectedImage, decodeOptions)

        // Swap the card image to a visible state
        swapImage(v, CardTheme.ThemeHelper.scaleToWidth(bitmap, tileSize))

        // Written after the swap so a later rebind of this holder keeps the face up.
        board[index] = selectedImage

        movesText.text = String.format("%s %d", getString(R.string.moves), moves)
        levelText?.text = String.format("%s %d", getString(R.string.level), level + 1)
    }

    override fun onResume() {
        super.onResume()
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Re-read on every resume so a settings change applies on return. Sound is on when the key
        // is absent.
        soundEnabled = sharedPref.getBoolean(SettingsFragment.soundKey, true)

        // force the fragment to be on focus
        view.isFocusableInTouchMode = true
        view.requestFocus()

        // on back key press
        view.setOnKeyListener( { _, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_DOWN opens the dialog. The matching ACTION_UP falls through and
                // returns false.
                if(event.action == KeyEvent.ACTION_DOWN) {
                    ConfirmDialog.show(activity, activity.getString(R.string.confirm_exit),
                            { org.greenrobot.eventbus.EventBus.getDefault().post(GameEvents.MainMenuEvent()) })
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        } )

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Adapter for the grid view with cards
     */
    inner class ImageAdapter() : RecyclerView.Adapter<ImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.itemview, parent, false)

            // Cards are square at cellSize. The image inside is scaled separately to tileSize.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = cellSize.toInt()
            layoutParams.height = cellSize.toInt()
            view.layoutParams = layoutParams

            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Decodes whatever board holds for this position, so hidden cards rebind with the back
            // image.
            val bitmap = BitmapFactory.decodeResource(resources, board[position], decodeOptions)
            holder.imageView.setImageBitmap(CardTheme.ThemeHelper.scaleToWidth(bitmap, tileSize))

            // position is captured at bind time. The click is dropped while inputEnabled is false.
            holder.imageView.setOnClickListener {
                if(inputEnabled) {
                    onCardClicked(it, position)
                }
            }
        }

        override fun getItemCount(): Int {
            return board.size
        }

    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.image)

    }

}
