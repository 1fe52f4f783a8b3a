/*
 * Runs a timed, level-based memory game screen on top of MemoryGameFragment. onCreateView inflates
 * the layout, starts the first level and decodes the card-back image; startGame then reveals the
 * board, and onRevealFinished starts a countdown sized to the level. Timer ticks and time-up
 * arrive over EventBus and drive the progress bar and the game-over dialog, while matches raise
 * the score and a finished board opens the next-level or final dialog. Pausing is tracked by
 * inputEnabled, and the timer and the card images are flipped together with it.
 */
package com.taltetor.memorygame

import android.os.Bundle
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeBattleFragment : MemoryGameFragment() {
    /**
     * Zero-based index into LevelTable.levels, so a value equal to the table size is past the last
     * level.
     */
    private var levelIndex = 0

    private lateinit var rootView: ViewGroup
    private lateinit var progressBar: ProgressBar
    private lateinit var pointsText: TextView
    /**
     * Carries over from level to level and is reset to 0 only by the reload buttons in the
     * game-over and final dialogs.
     */
    private var score = 0

    private var timer = GameTimer()
    private var pauseIcon = R.mipmap.button_pause
    private var pauseIconPressed = R.mipmap.button_pause_pressed

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // inflateLayout must run before startGame, because startGame writes to progressBar and
        // updateLabels reads pointsText, and both are lateinit fields assigned there.
        val rootView = inflateLayout(inflater, container)

        // the board has to exist before its back image can be decoded
        startGame(LevelTable.levels[levelIndex].cardCount, LevelTable.levels[levelIndex].groupSize)

        decodeOptions.inScaled = false

        // game.backImage is passed as a resource id, and decodeOptions has inScaled turned off
        // just above, so the bitmap keeps its source pixel size before it is scaled to tileSize.
        val sourceBitmap = BitmapFactory.decodeResource(resources, game.backImage, decodeOptions)

        invalidBitmap = CardTheme.ThemeHelper.scaleToWidth(sourceBitmap, tileSize)

        return rootView
    }

    override fun inflateLayout(inflater: LayoutInflater?, container: ViewGroup?): ViewGroup {


        // This assigns the rootView field; the local of the same name in onCreateView only holds
        // the returned value.
        rootView = inflater!!.inflate(R.layout.fragment_memory_time_battle, container, false) as ViewGroup

        topBar = rootView.findViewById(R.id.top)

        memorize = rootView.findViewById(R.id.memorize)
        // cardCount is set before computeTileSize, the same order the next-level and reload paths
        // keep.
        cardCount = LevelTable.levels[levelIndex].cardCount
        val memorizeText: TextView = memorize.findViewById(R.id.memorize_text)
        memorizeText.typeface = MainActivity.font
        topContainer = rootView.findViewById(R.id.top_container)

        applyBackground(rootView)

        computeTileSize()

        levelText = rootView.findViewById(R.id.level)
        levelText?.typeface = MainActivity.font
        levelText?.setTextColor(resources.getColor(R.color.white_text))
        // pointsText is assigned before updateLabels, which writes to it; calling updateLabels
        // earlier would hit an uninitialized lateinit field.
        pointsText = rootView.findViewById(R.id.points)
        pointsText.typeface = MainActivity.font
        pointsText.setTextColor(resources.getColor(R.color.white_text))
        updateLabels()


        val flexboxLayoutManager = FlexboxLayoutManager(activity, FlexDirection.ROW)
        flexboxLayoutManager.justifyContent = 2

        // build image adapter
        imageAdapter = ImageAdapter()

        gridView = rootView.findViewById(R.id.memory_grid)
        gridView.layoutManager = flexboxLayoutManager
        gridView.adapter = imageAdapter

        progressBar = rootView.findViewById(R.id.progress_bar)

        bindButtons()

        return rootView
    }

    /**
     * Builds the back and pause buttons and binds them again each time it runs, which is how
     * pauseGame and resumeGame swap the pause and play icons.
     */
    private fun bindButtons() {
        // Create right and left button
        val closeButton = ButtonBinder.ButtonStyle(
                normal = resources.getDrawable(R.mipmap.button_back),
                pressed = resources.getDrawable(R.mipmap.button_back_pressed),
                callback = {
                    timer.pause()

                    pauseIcon = R.mipmap.button_play

                    val message = activity.getString(R.string.confirm_exit)
                    ConfirmDialog.show(activity, message, {

                        // Removing pendingAction before leaving stops a queued handler step from
                        // running after the screen is gone.
                        handler.removeCallbacks(pendingAction)
                        timer.stop()

                        EventBus.getDefault().post(GameEvents.MainMenuEvent())

                    }, {
                        // Cancelling restarts both the timer and the game, and resumeGame also
                        // redraws the cards and the pause icon.
                        timer.resume()
                        resumeGame()
                    })
                })
        // The drawables are read from pauseIcon and pauseIconPressed when this is built. Changing
        // those fields has no visible effect until bindButtons runs again.
        val pauseButton = ButtonBinder.ButtonStyle(
                normal = resources.getDrawable(pauseIcon),
                pressed = resources.getDrawable(pauseIconPressed),
                callback = {
                    timer.togglePause()
                    togglePause()
                })
        ButtonBinder.bind(rootView, closeButton, pauseButton)
    }

    override fun startGame(cardCount: Int, groupSize: Int) {
        // The card theme is read from the default shared preferences on every start, so a theme
        // change takes effect on the next level or reload.
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val theme = ThemeSelector.createTheme(prefs)
        // A new board is created for each level, and this fragment subscribes to it as a listener
        // so onMatch, onFinished and onRevealFinished are called back.
        game = MemoryBoard(cardCount, theme, groupSize)
        game.addListener(this)

        game.reset()

        // board holds one drawable resource id per slot, the image currently shown there, and
        // onCardClicked replaces entries as cards are flipped.
        board = game.getCardValues()

        revealBoard()

        // The bar is filled before the reveal. Its max is only set for this level's cards in
        // onRevealFinished.
        progressBar.progress = progressBar.max

        updateLabels()
    }

    private fun togglePause() {
        // inputEnabled is also the pause flag: input on means running, so this pauses, and input
        // off resumes.
        if (inputEnabled) pauseGame() else resumeGame()
    }

    private fun pauseGame() {
        inputEnabled = false

        // Covers every card with the back image so the board can't be studied while the timer is
        // paused.
        hideCards()
        pauseIcon = R.mipmap.button_play
        pauseIconPressed = R.mipmap.button_play_pressed

        bindButtons()
    }

    private fun resumeGame() {
        inputEnabled = true

        showCards()
        pauseIcon = R.mipmap.button_pause
        pauseIconPressed = R.mipmap.button_pause_pressed

        bindButtons()
    }

    /**
     * Expects grid child i to be the view for board slot i; a missing child makes the non-null
     * cast throw.
     */
    private fun hideCards() {
        decodeOptions.inScaled = false

        for (i in board.indices) {
            val target: ImageView = gridView.getChildAt(i) as ImageView

            swapImage(target, invalidBitmap)
        }
    }

    /**
     * Redraws every slot from the resource ids in board, which restores faces flipped before the
     * pause as well as backs.
     */
    private fun showCards() {
        decodeOptions.inScaled = false

        for (i in board.indices) {
            // Each card is decoded and scaled again here; no bitmap from before the pause is
            // reused.
            val bitmap = BitmapFactory.decodeResource(resources, board[i], decodeOptions)
            val target: ImageView = gridView.getChildAt(i) as ImageView

            swapImage(target, CardTheme.ThemeHelper.scaleToWidth(bitmap, tileSize))
        }


    }

    override fun onResume() {
        super.onResume()

        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Back presses are handled here instead of in the activity, which is why the root view is
        // made focusable and given focus just above.
        view.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_DOWN opens the dialog, so one press shows it once; the matching
                // ACTION_UP and all other keys return false and pass on.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // The timer is paused only while the game is running; if the player had
                    // already paused, it stays paused.
                    if (inputEnabled) {
                        timer.pause()
                        pauseIcon = R.mipmap.button_play
                    }
                    val message = activity.getString(R.string.confirm_exit)
                    ConfirmDialog.show(activity, message, {

                        handler.removeCallbacks(pendingAction)
                        timer.stop()
                        // This exit posts NavigateEvent with SCREEN_MAIN, while the on-screen back
                        // button posts MainMenuEvent.
                        EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_MAIN))
                    }, {
                        // As with the back button, cancelling resumes the game even if it was
                        // paused before the dialog opened.
                        timer.resume()
                        resumeGame()
                    })
                    return@setOnKeyListener true
                } else false
            } else false
        }
    }

    override fun onStart() {
        super.onStart()
        // Events reach the @Subscribe methods only between onStart and onStop; a sticky
        // TimeUpEvent posted while stopped is delivered on the next register.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDetach() {
        // The timer is stopped both here and in onDestroy so no further ticks or time-up events
        // follow once the fragment is going away.
        timer.stop()

        super.onDetach()
    }

    override fun onDestroy() {
        timer.stop()

        super.onDestroy()
    }

    private fun updateLabels() {
        // The level is shown one-based, so levelIndex 0 displays 1.
        levelText?.text = "%s %d".format(getString(R.string.level), (levelIndex + 1))
        pointsText.text = "%s %d".format(getString(R.string.score), score)
    }

    /**
     * Called when the board is cleared; the timer is stopped first so a late TimeUpEvent can't
     * open the game-over dialog over the win dialog.
     */
    override fun onFinished() {
        timer.stop()

        updateLabels()

        // The score goes to SaveData before the dialogs are built, since both read
        // SaveData.bestScore for display.
        SaveData.setBestScore(score)
        SaveData.save()

        inputEnabled = false

        // With three levels, levelIndex 1 gives 2 < 3 and shows the next-level dialog, while
        // levelIndex 2 gives 3 < 3, which is false, and shows the final dialog.
        if (levelIndex + 1 < LevelTable.levels.size)
            showWinDialog()
        else showUltimateWonDialog()

        // The dialog is already on screen here, since show() does not block, and the stored best
        // score is recorded after it opens.
        GameProgress.recordScore(SaveData.bestScore)
    }

    override fun onMatch() {
        // updateLabels runs before the increment, so the score label is set again just below to
        // show the new value.
        updateLabels()

        score++
        pointsText.text = "%s %d".format(getString(R.string.score), score)

        super.onMatch()
    }

    override fun onRevealFinished() {
        super.onRevealFinished()

        // Both values scale with the level's cards so they stay in step. One progress unit is 100
        // ms, matching the division in the TickEvent handler. For example, 4 cards gives a max
        // of 120 and a 12000 ms timer, and 12000 / 100 = 120.
        progressBar.max = 30 * LevelTable.levels[levelIndex].cardCount
        timer.start(3000L * LevelTable.levels[levelIndex].cardCount)
        progressBar.progress = progressBar.max

        // keep the timer paused while the exit confirmation is showing
        val dialog = ConfirmDialog.alertDialog
        // If the exit confirmation opened during the reveal, the timer that was just started is
        // paused at once, and the dialog's cancel path resumes it.
        if (dialog != null && dialog.isShowing) {
            timer.pause()
        }
    }

    override fun showWinDialog() {

        // The dialog can't be cancelled by back or an outside tap, so only its buttons close it,
        // and closing it hides the system UI again.
        val alertDialog = AlertDialog.Builder(activity).setCancelable(false).setOnDismissListener(DialogInterface.OnDismissListener { hideSystemUi() }).create()
        alertDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.level_complete_dialog, null)

        alertDialog.window.decorView.setBackgroundResource(android.R.color.transparent)
        val dialogTitle: TextView = dialogView.findViewById(R.id.level_complete)
        dialogTitle.typeface = MainActivity.font
        val scoreText = dialogView.findViewById<TextView>(R.id.score)
        scoreText.typeface = MainActivity.font
        val bestScoreText = dialogView.findViewById<TextView>(R.id.best_score)
        bestScoreText.typeface = MainActivity.font
        val scoreCount = dialogView.findViewById<TextView>(R.id.score_cnt)
        scoreCount.typeface = MainActivity.font
        scoreCount.text = score.toString()
        val bestScoreCount = dialogView.findViewById<TextView>(R.id.best_score_cnt)
        bestScoreCount.typeface = MainActivity.font
        bestScoreCount.text = SaveData.bestScore.toString()
        val menuButton = dialogView.findViewById<ImageView>(R.id.menu)
        menuButton.setOnClickListener {
            alertDialog.dismiss()
            EventBus.getDefault().post(GameEvents.MainMenuEvent())
        }

        // The listener only swaps the pressed and normal images and returns false, so the click
        // listener still runs on release.
        menuButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            false
        }

        val nextButton = dialogView.findViewById<ImageView>(R.id.next)
        nextButton.setOnClickListener {
            alertDialog.dismiss()
            // The level moves on without resetting score, so points build up across levels.
            levelIndex++
            if (levelIndex < LevelTable.levels.size) {

                // cardCount changes per level, so the tile size is recomputed first. A fresh
                // adapter is set before startGame fills it.
                cardCount = LevelTable.levels[levelIndex].cardCount
                computeTileSize()
                // A fresh adapter replaces the old one so the grid has no views left from the
                // previous level's cards.
                imageAdapter = ImageAdapter()
                gridView.adapter = imageAdapter

                startGame(cardCount, LevelTable.levels[levelIndex].groupSize)
            } else showUltimateWonDialog()
        }

        nextButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                nextButton.setImageDrawable(resources.getDrawable(R.mipmap.next_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                nextButton.setImageDrawable(resources.getDrawable(R.mipmap.next_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                nextButton.setImageDrawable(resources.getDrawable(R.mipmap.next_button))
            }
            false
        }

        alertDialog.setView(dialogView)
        alertDialog.show()
    }


    /**
     * Opened only by the TimeUpEvent handler; its reload button restarts from the first level with
     * zero points.
     */
    private fun showGameOverDialog() {

        val alertDialog = AlertDialog.Builder(activity).setCancelable(false).setOnDismissListener(DialogInterface.OnDismissListener { hideSystemUi() }).create()
        alertDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.gameover_dialog, null)
        alertDialog.window.decorView.setBackgroundResource(android.R.color.transparent)
        val dialogTitle: TextView = dialogView.findViewById(R.id.game_over)
        dialogTitle.typeface = MainActivity.font
        val scoreText = dialogView.findViewById<TextView>(R.id.score)
        scoreText.typeface = MainActivity.font
        val bestScoreText = dialogView.findViewById<TextView>(R.id.best_score)
        bestScoreText.typeface = MainActivity.font
        val scoreCount = dialogView.findViewById<TextView>(R.id.score_cnt)
        scoreCount.typeface = MainActivity.font
        scoreCount.text = score.toString()
        val bestScoreCount = dialogView.findViewById<TextView>(R.id.best_score_cnt)
        bestScoreCount.typeface = MainActivity.font
        bestScoreCount.text = SaveData.bestScore.toString()

        val menuButton = dialogView.findViewById<ImageView>(R.id.menu)
        menuButton.setOnClickListener {
            alertDialog.dismiss()
            EventBus.getDefault().post(GameEvents.MainMenuEvent())
        }

        menuButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            false
        }

        val reloadButton = dialogView.findViewById<ImageView>(R.id.reload)
        reloadButton.setOnClickListener {
            alertDialog.dismiss()
            // Resetting levelIndex and score and then following the next-level steps rebuilds the
            // first level from scratch.
            levelIndex = 0
            score = 0

            cardCount = LevelTable.levels[levelIndex].cardCount
            computeTileSize()
            imageAdapter = ImageAdapter()
            gridView.adapter = imageAdapter

            startGame(cardCount, LevelTable.levels[levelIndex].groupSize)
        }

        reloadButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
            }
            false
        }

        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    /**
     * Shown after the last level; like the game-over dialog, it offers only the main menu or a
     * restart from the first level.
     */
    private fun showUltimateWonDialog() {

        val alertDialog = AlertDialog.Builder(activity).setCancelable(false).setOnDismissListener(DialogInterface.OnDismissListener { hideSystemUi() }).create()
        alertDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.ultimate_won_dialog, null)
        alertDialog.window.decorView.setBackgroundResource(android.R.color.transparent)

        val dialogTitle: TextView = dialogView.findViewById(R.id.won_text)
        dialogTitle.typeface = MainActivity.font

        val menuButton = dialogView.findViewById<ImageView>(R.id.menu_button)
        menuButton.setOnClickListener {
            alertDialog.dismiss()
            EventBus.getDefault().post(GameEvents.MainMenuEvent())
        }
        menuButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                menuButton.setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
            }
            false
        }
        val reloadButton = dialogView.findViewById<ImageView>(R.id.reload_button)
        reloadButton.setOnClickListener {
            alertDialog.dismiss()
            levelIndex = 0
            score = 0

            cardCount = LevelTable.levels[levelIndex].cardCount
            computeTileSize()
            imageAdapter = ImageAdapter()
            gridView.adapter = imageAdapter

            startGame(cardCount, LevelTable.levels[levelIndex].groupSize)
        }
        reloadButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button_pressed))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
            }
            if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                reloadButton.setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
            }
            false
        }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    override fun onCardClicked(v: View, index: Int) {
        // flipCard returns -1 when the flip is not accepted, otherwise a drawable resource id for
        // the slot.
        val revealed = game.flipCard(index)
        // Nothing is redrawn when the flip is refused or the slot already shows that same image,
        // which spares a decode and scale.
        if (revealed == -1 || revealed == board[index])
            return

        val sourceBitmap = BitmapFactory.decodeResource(resources, revealed, decodeOptions)
        val bitmap = CardTheme.ThemeHelper.scaleToWidth(sourceBitmap, tileSize)

        swapImage(v as ImageView, bitmap)

        // Storing the shown id keeps showCards able to redraw this slot after a pause, and lets a
        // repeat of the same id be skipped.
        board[index] = revealed
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GameEvents.TickEvent) {
        // Converts the event's milliseconds into 100 ms progress units. This only fits the bar
        // when max was set as 30 * cards for a 3000 * cards ms timer.
        progressBar.progress = (event.remainingMillis / 100).toInt()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: GameEvents.TimeUpEvent) {

        // The sticky event is removed at once so a later register, such as after the next onStart,
        // does not deliver time-up again.
        EventBus.getDefault().removeStickyEvent(event)
        // The bar is emptied when the TimeUpEvent arrives, before the game-over dialog opens.
        progressBar.progress = 0
        // The best score is saved before the dialog is built, so it shows the stored value
        // including this run.
        SaveData.setBestScore(score)
        SaveData.save()

        showGameOverDialog()
    }

    // region - Extras ---------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var viewCache: HashMap<Any?, Any?>? = null

    fun clearCache() {
        viewCache?.clear()
    }

    // endregion
}
