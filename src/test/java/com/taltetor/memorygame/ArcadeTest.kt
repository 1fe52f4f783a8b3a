/*
 * Plays arcade mode end to end: a saved best score of 5, the timed bar, a first matched pair,
 * pausing with the reveal button, the level-complete dialog, then the game-over dialog once level
 * 2's time runs out. Reload then starts again at level 1 with a zero score.
 */
package com.taltetor.memorygame

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ArcadeTest : GameTest() {

    /**
     * The bitmap that card [card] shows now, compared by identity with the fragment's
     * invalidBitmap to tell a covered card from a shown one.
     */
    private fun shown(card: Int) = ((grid().getChildAt(card) as ImageView).drawable as BitmapDrawable).bitmap

    @Test
    fun timedLevelsScorePauseAndEndInGameOver() {
        prefs.edit().putString("save_data", """{"version":"1.0","levels":{},"best_score":"5"}""").commit()
        launch()
        click(R.id.play_button_arcade)
        val faces = faces()
        val progress = activity.findViewById<ProgressBar>(R.id.progress_bar)
        idle(1000)
        assertEquals(120, progress.max)
        idle(2000)
        // The bar has dropped below its max while play runs, so it counts down.
        assertTrue(progress.progress in 90..110)

        val pairs = groups(faces)
        tap(pairs[0][0], 1500)
        tap(pairs[0][1], 1500)
        assertEquals("Score: 1", text(R.id.points))

        click(R.id.reveal)
        idle(1500)
        // While paused even a matched card shows invalidBitmap, and the progress must not move.
        val hidden = field<Any>(fragment, "invalidBitmap")
        assertSame(hidden, shown(pairs[0][0]))
        val paused = progress.progress
        idle(3000)
        assertEquals(paused, progress.progress)
        click(R.id.reveal)
        idle(1500)
        assertNotSame(hidden, shown(pairs[0][0]))

        tap(pairs[1][0], 1500)
        tap(pairs[1][1], 1500)
        val complete = dialog()
        assertEquals("2", complete.findViewById<TextView>(R.id.score_cnt).text)
        // A score of 2 stays under the saved 5, so the best shown and kept in SaveData is still 5.
        assertEquals("5", complete.findViewById<TextView>(R.id.best_score_cnt).text)
        assertEquals(5, SaveData.bestScore)
        click(complete, R.id.next)
        assertEquals("Level 2", text(R.id.level))

        // The last flip's delay plus enough time for level 2's timer to run out.
        idle(1500 + 18000 + 500)
        val over = dialog()
        // Game over shows the score reached so far.
        assertEquals("2", over.findViewById<TextView>(R.id.score_cnt).text)
        assertEquals("5", over.findViewById<TextView>(R.id.best_score_cnt).text)
        click(over, R.id.reload)
        assertEquals("Level 1", text(R.id.level))
        assertEquals("Score: 0", text(R.id.points))
    }
}
