/*
 * Runs a two-player, turn-based memory game on top of the shared game fragment. inflateLayout
 * builds the screen, reads the board size and matched count from the fragment arguments, and wires
 * the grid adapter and the back and reload buttons. The base class then calls back into this
 * class: a match adds a point for the current player, and a mismatch passes the turn and swaps
 * which score board is highlighted. When the game finishes, a dialog compares the two scores. The
 * shared state is scores and currentPlayer; startGame resets both, and each restart path calls
 * notifyDataSetChanged afterwards so the grid redraws.
 */
package com.taltetor.memorygame

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import org.greenrobot.eventbus.EventBus

class TwoPlayerFragment : MemoryGameFragment() {

    /**
     * Starts at 2 but is replaced by the "matched" argument in inflateLayout before any game
     * starts.
     */
    private var matchedCount: Int = 2
    private lateinit var mPlayerTwo: TextView
    /**
     * Indexed by currentPlayer: slot 0 belongs to player one (movesText) and slot 1 to player two
     * (mPlayerTwo).
     */
    private var scores = intArrayOf(0, 0)

    /**
     * Holds only 0 or 1. It is toggled in onMismatch and reset in startGame.
     */
    private var currentPlayer: Int = 0

    private var viewCache: HashMap<Int, View>? = null

    override fun inflateLayout(inflater: LayoutInflater?, container: ViewGroup?): ViewGroup {
        val view = inflater!!.inflate(R.layout.fragment_memory_two_players, container, false)

        with(view as ViewGroup) {
            topBar = findViewById(R.id.points)
            memorize = findViewById(R.id.memorize)
            with(memorize.findViewById<TextView>(R.id.memorize_text)) {
                typeface = MainActivity.font
            }
            topContainer = findViewById(R.id.top_container)
            applyBackground(view)
            // cardCount and matchedCount are read here, and the reload and win-dialog handlers
            // later reuse these same stored values.
            cardCount = arguments.getInt("size")
            matchedCount = arguments.getInt("matched")
            computeTileSize()


            // The inherited movesText view is used as player one's score label.
            movesText = findViewById(R.id.player_one)
            mPlayerTwo = findViewById(R.id.player_two)
            with(movesText) {
                typeface = MainActivity.font
            }
            with(mPlayerTwo) {
                typeface = MainActivity.font
            }
            // Both scores are still zero here, so the labels start as "0".
            showScores()

            val layoutManager = FlexboxLayoutManager(activity, FlexDirection.ROW)
            layoutManager.justifyContent = 2
            imageAdapter = ImageAdapter()
            gridView = findViewById(R.id.memory_grid)
            gridView.layoutManager = layoutManager
            gridView.adapter = imageAdapter

            // apply button behaviour
            val backStyle = ButtonBinder.ButtonStyle(
                    resources.getDrawable(R.mipmap.button_back),
                    resources.getDrawable(R.mipmap.button_back_pressed)
            ) {
                ConfirmDialog.show(activity, activity.getString(R.string.confirm_exit), {
                    EventBus.getDefault().post(GameEvents.MainMenuEvent())
                })
            }
            val reloadStyle = ButtonBinder.ButtonStyle(
                    resources.getDrawable((R.mipmap.reload_button)),
                    resources.getDrawable((R.mipmap.reload_button_pressed))
            ) {
                ConfirmDialog.show(activity, activity.getString(R.string.confirm_reload), {
                    // Restarts with the stored counts, then notifies the adapter so every card
                    // view rebinds to the new board.
                    startGame(cardCount, matchedCount)
                    imageAdapter.notifyDataSetChanged()
                })
            }
            ButtonBinder.bind(view, backStyle, reloadStyle)
        }

        return view
    }

    override fun startGame(pairs: Int, matchedCount: Int) {
        // Passes the fields cardCount and this.matchedCount, so the parameters pairs and
        // matchedCount do not affect the new board.
        super.startGame(cardCount, this.matchedCount)
        scores = intArrayOf(0, 0)
        currentPlayer = 0
        showScores()
        // Highlights player one's board and grays player two's, which matches currentPlayer being
        // 0.
        movesText.background = resources.getDrawable(R.mipmap.player_board)
        mPlayerTwo.background = resources.getDrawable(R.mipmap.player_board_gray)
    }

    private fun showScores() {
        movesText.text = String.format("%s %d",
                getString(R.string.player_one_colon), scores[0])
        mPlayerTwo.text = String.format("%s %d",
                getString(R.string.player_two_colon), scores[1])
    }

    override fun onFinished() {
        showScores()
        // inputEnabled is turned off before the result dialog opens.
        inputEnabled = false
        showWinDialog()
        // play a sound
        if (PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(SettingsFragment.soundKey, false))
            // Plays only when the sound setting is true; a missing key counts as false.
            SoundManager.playEffect(activity, SoundManager.Effect.BIG_WIN)
        GameProgress.advanceLevel()
    }

    override fun onMismatch(indexes: ArrayList<Int>, index: Int) {
        super.onMismatch(indexes, index)
        // The turn changes only on a mismatch, so a player who finds a pair keeps playing. For
        // example, if player 0 misses, currentPlayer becomes 1.
        currentPlayer = if (currentPlayer == 0) 1 else 0
        // The highlighted board always follows currentPlayer: the active player's board uses
        // player_board and the other uses player_board_gray.
        if (currentPlayer == 0) {
            movesText.background = resources.getDrawable(R.mipmap.player_board)
            mPlayerTwo.background = resources.getDrawable(R.mipmap.player_board_gray)
        } else {
            movesText.background = resources.getDrawable(R.mipmap.player_board_gray)
            mPlayerTwo.background = resources.getDrawable(R.mipmap.player_board)
        }
    }

    override fun onMatch() {
        // The score is raised and shown before the base class handles the match, so anything it
        // does next sees the updated scores.
        scores[currentPlayer]++
        showScores()
        super.onMatch()
    }

    override fun showWinDialog() {
        val builder = AlertDialog.Builder(activity)
                .setOnDismissListener { hideSystemUi() }
                .setCancelable(false)
        val dialog = builder.create()
        // Keeps the soft keyboard hidden while the dialog is shown.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // replace root dialog layout with custom one
        val dialogInflater = LayoutInflater.from(activity)
        // A transparent window background lets the custom layout's own artwork show.
        dialog.window.decorView.setBackgroundResource(android.R.color.transparent)
        @SuppressLint("InflateParams")
        val dialogLayout = dialogInflater.inflate(R.layout.two_players_won_dialog, null)

        with(dialogLayout.findViewById<TextView>(R.id.won_text)) {
            typeface = MainActivity.font
            // check which player won
            if (scores[0] == scores[1])
                text = resources.getString(R.string.draw_text)
            else {
                val player = if (scores[0] > scores[1])
                    resources.getString(R.string.player_one)
                else
                    resources.getString(R.string.player_two)
                text = String.format("%s %s",
                        resources.getString(R.string.won_text), player)
            }
        }
        with(dialogLayout.findViewById<TextView>(R.id.points)) {
            typeface = MainActivity.font
            // Shows the result as player one's score first, for example "4 : 2".
            text = String.format("%d : %d", scores[0], scores[1])
        }
        with(dialogLayout.findViewById<ImageView>(R.id.menu_button)) {
            setOnClickListener {
                dialog.dismiss()
                EventBus.getDefault().post(GameEvents.MainMenuEvent())
            }
            // Swaps in the pressed image on touch down and restores it on release or cancel.
            // Returning false lets the click listener still receive the event.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN)
                    setImageDrawable(resources.getDrawable(R.mipmap.menu_button_pressed))
                if (event.action == MotionEvent.ACTION_UP)
                    setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
                if (event.action == MotionEvent.ACTION_CANCEL) {
                    setImageDrawable(resources.getDrawable(R.mipmap.menu_button))
                }
                false
            }
        }
        with(dialogLayout.findViewById<ImageView>(R.id.reload_button)) {
            setOnClickListener {
                dialog.dismiss()
                // The dialog is dismissed before the restart, and then the grid is refreshed the
                // same way as the top-bar reload.
                startGame(cardCount, matchedCount)
                imageAdapter.notifyDataSetChanged()
            }
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN)
                    setImageDrawable(resources.getDrawable(R.mipmap.reload_button_pressed))
                if (event.action == MotionEvent.ACTION_UP)
                    setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
                if (event.action == MotionEvent.ACTION_CANCEL) {
                    setImageDrawable(resources.getDrawable(R.mipmap.reload_button))
                }
                false
            }
        }
        dialog.setView(dialogLayout)
        dialog.show()
    }

    override fun onCardClicked(view: View, position: Int) {
        // A result of -1, or the same resource already stored at board[position], skips the
        // decode, so the bitmap is decoded and scaled only when the card's face changes.
        val res = game.flipCard(position)
        if (res != -1 && res != board[position]) {
            // decode resource
            val cardResource = CardTheme.ThemeHelper.scaleToWidth(
                    BitmapFactory.decodeResource(resources, res, decodeOptions), tileSize)
            swapImage(view as ImageView, cardResource)
            // board records the resource currently shown at each position, which is what the check
            // above compares against.
            board[position] = res
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the base teardown runs.
        clearCache()
    }

    fun clearCache() {
        viewCache?.clear()
    }
}
