/*
 * Loads SaveData from a preferences key: good data, blank or broken data that resets it, and
 * another version that throws. Then checks that a level keeps the last score set, the best score
 * only rises, and both survive a save and load.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SaveDataTest : GameTest() {

    /**
     * Stores text, null included, under "save" and loads from it.
     */
    private fun load(text: String?) {
        prefs.edit().putString("save", text).commit()
        SaveData.load(prefs, "save")
    }

    @Test
    fun loadResetsOnBlankOrBrokenDataAndRefusesAnotherVersion() {
        load("""{"version":"1.0","levels":{"0":9,"3":30},"best_score":"12"}""")
        assertEquals(9, SaveData.getLevelScore(0))
        // The highest level is the largest index stored, 3, not a count of levels.
        assertEquals(3, SaveData.getHighestLevel())
        assertEquals(12, SaveData.bestScore)
        load(" ")
        // Blank text resets: no level, so -1, and a best score of 0.
        assertEquals(-1, SaveData.getHighestLevel())
        assertEquals(0, SaveData.bestScore)
        load("""{"version":"1.0","levels":{"0":9,"1":"x"}}""")
        // One value that isn't a number resets everything, the valid level 0 included.
        assertEquals(-1, SaveData.getHighestLevel())
        // A version other than 1.0 throws instead of resetting.
        assertThrows(RuntimeException::class.java) { load("""{"version":"2.0","levels":{}}""") }
    }

    @Test
    fun scoresKeepTheBestAndRoundTripThroughPreferences() {
        load(null)
        SaveData.setLevelScore(0, 12)
        SaveData.setLevelScore(0, 15)
        SaveData.setLevelScore(0, 9)
        // A level keeps the last score set, even a lower one.
        assertEquals(9, SaveData.getLevelScore(0))
        SaveData.setLevelScore(1, 7)
        SaveData.setLevelScore(1, 0)
        assertEquals(0, SaveData.getLevelScore(1))
        SaveData.setBestScore(30)
        SaveData.setBestScore(20)
        // The best score only rises.
        assertEquals(30, SaveData.bestScore)
        SaveData.setLevelScore(1, 13)
        // level 0: 9 of 8 optimal moves gives 2 stars; level 1: 13 of 12 gives 2
        assertEquals(4, SaveData.getTotalScore())

        // Saved and loaded again, the scores come back unchanged.
        SaveData.save()
        SaveData.load(prefs, "save")
        assertEquals(9, SaveData.getLevelScore(0))
        assertEquals(13, SaveData.getLevelScore(1))
        assertEquals(30, SaveData.bestScore)
    }
}
