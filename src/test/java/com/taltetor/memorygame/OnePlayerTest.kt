/*
 * Plays level 1 of the one-player game through the screen: the faces shown while memorizing,
 * hidden after a second, a missed pair turned back, matches kept, the won dialog and stored score,
 * then level 2, reloading while memorizing and after a move, and leaving by back. A second test
 * checks that next on the last level deals it again.
 */
package com.taltetor.memorygame

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OnePlayerTest : GameTest() {

    /**
     * The image ids the fragment has on each card now: the face, or R.mipmap.rewers while hidden.
     */
    private fun board() = field<IntArray>(fragment, "board")

    @Test
    fun levelIsMemorizedPlayedWonAndLeft() {
        launch()
        openFirstLevel()
        val faces = faces()
        assertArrayEquals(faces, board())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.memorize).visibility)
        idle(1000)
        assertTrue(board().all { it == R.mipmap.rewers })

        // Level 1 has four cards in two pairs: card 0's partner and a card that doesn't match it.
        val partner = (1..3).first { faces[it] == faces[0] }
        val other = (1..3).first { it != partner }
        tap(0)
        tap(other)
        // Each card turned counts one move.
        assertEquals("Moves: 2", text(R.id.moves_text))
        idle(1500)
        // After the mismatch delay both cards are hidden again.
        assertTrue(board().all { it == R.mipmap.rewers })

        tap(0)
        tap(partner)
        idle(1500)
        assertEquals(faces[0], board()[0])
        assertEquals(faces[partner], board()[partner])
        val last = (1..3).filter { it != partner }
        tap(last[0])
        tap(last[1])
        idle(1500)

        // Six moves in all, two for the miss and two per pair; the level's stored score is that
        // move count, kept in the preferences too.
        assertEquals(6, SaveData.getLevelScore(0))
        assertTrue(prefs.getString("save_data", "")!!.contains("\"0\":6"))
        val won = dialog()
        assertEquals("6", won.findViewById<TextView>(R.id.score_cnt).text)
        assertEquals("6", won.findViewById<TextView>(R.id.best_score_cnt).text)
        // Checks the drawable's resource, not only that a view is there.
        assertEquals(R.mipmap.star_right, shadowOf(won.findViewById<ImageView>(R.id.star_right).drawable).createdFromResId)

        click(won, R.id.next_button)
        assertEquals("Level 2", text(R.id.level))
        // Level 2 deals six cards.
        assertEquals(6, board().size)
        // reloaded while memorizing: the first deal's hide must not end the new one early
        idle(1000)
        click(R.id.reveal)
        click(dialog(), R.id.confirm)
        idle(1000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.memorize).visibility)
        idle(500)
        // Once the new deal hides, a tap counts as a move.
        tap(0)
        assertEquals("Moves: 1", text(R.id.moves_text))
        click(R.id.reveal)
        click(dialog(), R.id.confirm)
        // Reload sets the moves back to zero and shows the cards again for memorizing.
        assertEquals("Moves: 0", text(R.id.moves_text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.memorize).visibility)

        // Back in a game opens the exit confirmation rather than the plain one.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(activity.getString(R.string.confirm_exit), confirmText())
        click(dialog(), R.id.confirm)
        assertTrue(fragment is MainMenuFragment)
    }

    @Test
    fun nextAfterTheLastLevelKeepsItToReload() {
        // With index 44 done, the select opens on level 46's page, whose first slot is that level.
        prefs.edit().putString("save_data", """{"version":"1.0","levels":{"44":60}}""").commit()
        launch()
        click(R.id.play_button)
        grid(R.id.levels).getChildAt(0).performClick()
        // Long enough for this level's memorize phase to end before the taps.
        idle(11000)
        assertEquals("Level 46", text(R.id.level))
        // Turning the cards group by group wins the level.
        groups(faces()).flatten().forEach { tap(it) }
        idle(1500)
        click(dialog(), R.id.next_button)
        click(R.id.reveal)
        click(dialog(), R.id.confirm)
        // No level follows, so next stays on level 46 and reload deals it again.
        assertEquals("Level 46", text(R.id.level))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.memorize).visibility)
    }
}
