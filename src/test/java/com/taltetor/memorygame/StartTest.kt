/*
 * Seeds preferences with saved JSON before launch, then checks the main menu's three play-button
 * labels and the level and best scores SaveData read.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : GameTest() {

    @Test
    fun startShowsMainMenuAndLoadsSaveData() {
        prefs.edit().putString("save_data", """{"version":"1.0","levels":{"0":9},"best_score":"12"}""").commit()
        launch()
        assertEquals(activity.getString(R.string.play), text(R.id.play_button))
        assertEquals(activity.getString(R.string.two_players), text(R.id.play_button_two_players))
        assertEquals(activity.getString(R.string.arcade), text(R.id.play_button_arcade))
        assertEquals(9, SaveData.getLevelScore(0))
        // The best score is stored as the quoted string "12" but is expected back as the integer
        // 12.
        assertEquals(12, SaveData.bestScore)
    }
}
