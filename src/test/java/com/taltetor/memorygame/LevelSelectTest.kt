/*
 * Checks the level select: pages of nine, only unlocked levels enabled, paging back and forth, the
 * way back to the menu and opening level 1. With the table cut to 45 levels, all done, it opens on
 * the last page with forward disabled.
 */
package com.taltetor.memorygame

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelSelectTest : GameTest() {

    @Test
    fun levelSelectPagesOpensALevelAndReturnsToMenu() {
        launch()
        click(R.id.play_button)
        assertTrue(fragment is LevelSelectFragment)
        val page = activity.findViewById<TextView>(R.id.page)
        // Six pages of nine hold the 46 levels of the table.
        assertEquals("Page 1/6", page.text)
        val levels = grid(R.id.levels)
        assertEquals(9, levels.childCount)
        assertTrue(levels.getChildAt(0).isEnabled)
        assertEquals("1", levels.getChildAt(0).findViewById<TextView>(R.id.level).text)
        // On a fresh save only level 1 is open; the next slot is disabled and shows its lock.
        assertFalse(levels.getChildAt(1).isEnabled)
        assertEquals(View.VISIBLE, levels.getChildAt(1).findViewById<View>(R.id.lock).visibility)

        click(R.id.forward)
        assertEquals("Page 2/6", page.text)
        click(R.id.back)
        assertEquals("Page 1/6", page.text)

        click(R.id.main_menu)
        assertTrue(fragment is MainMenuFragment)

        openFirstLevel()
        assertTrue(fragment is MemoryGameFragment)
        assertEquals("Level 1", text(R.id.level))
    }

    @Test
    fun allLevelsDoneOnAWholeNumberOfPagesOpensTheLastPageWithNoNext() {
        // 45 levels, the last one done
        val last = LevelTable.levels.removeAt(LevelTable.levels.size - 1)
        try {
            // Index 44 is the last of the 45 levels left, so every level counts as done.
            prefs.edit().putString("save_data", """{"version":"1.0","levels":{"44":60}}""").commit()
            launch()
            click(R.id.play_button)
            assertEquals("Page 5/5", text(R.id.page))
            // The ninth slot holds level 45, so the last page is full.
            assertEquals("45", grid(R.id.levels).getChildAt(8).findViewById<TextView>(R.id.level).text)
            // No page follows, so forward is disabled.
            assertFalse(activity.findViewById<View>(R.id.forward).isEnabled)
        } finally {
            LevelTable.levels.add(last)
        }
    }
}
