/*
 * Plays two-player games through the UI. A first miss passes the turn to player two, who then
 * matches every pair, so the end dialog names player two the winner at 0 : 17. Reloading resets
 * the scores and deals a different order; confirming a reveal drops player one's point back to 0,
 * and confirming back returns to the main menu.
 */
package com.taltetor.memorygame

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TwoPlayerTest : GameTest() {

    @Test
    fun missPassesTheTurnAndMatchesScoreForThePlayerOnTurn() {
        launch()
        click(R.id.play_button_two_players)
        val faces = faces()
        assertEquals(34, faces.size)
        idle(9000)

        tap(0, 1500)
        // Picks the first card whose face differs from card 0, forcing a miss.
        tap(faces.indexOfFirst { it != faces[0] }, 1500)
        assertEquals(R.mipmap.player_board,
                shadowOf(activity.findViewById<TextView>(R.id.player_two).background).createdFromResId)
        for (pair in groups(faces)) {
            tap(pair[0], 1500)
            tap(pair[1], 1500)
            if (pair[0] == 0) assertEquals("Player two: 1", text(R.id.player_two))
        }
        assertEquals("Player one: 0", text(R.id.player_one))

        val end = dialog()
        assertEquals("The winner is Player two", end.findViewById<TextView>(R.id.won_text).text)
        // 34 cards make 17 pairs, all won by player two.
        assertEquals("0 : 17", end.findViewById<TextView>(R.id.points).text)
        click(end, R.id.reload_button)
        assertEquals("Player two: 0", text(R.id.player_two))

        idle(9000)
        val dealt = faces()
        groups(dealt)[0].forEach { tap(it, 1500) }
        assertEquals("Player one: 1", text(R.id.player_one))
        click(R.id.reveal)
        click(dialog(), R.id.confirm)
        assertEquals("Player one: 0", text(R.id.player_one))
        assertFalse(dealt.contentEquals(faces()))

        click(R.id.back)
        click(dialog(), R.id.confirm)
        assertTrue(fragment is MainMenuFragment)
    }
}
