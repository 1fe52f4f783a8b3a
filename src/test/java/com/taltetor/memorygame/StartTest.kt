package com.taltetor.memorygame

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : GameTest() {

    @Test
    fun startShowsMainMenuAndLoadsSaveData() {
        prefs.edit().putString("save_data", """{"version":"1.0","levels":{"0":9},"best_score":"12"}""").commit()
        launch()
        assertEquals(activity.getString(R.string.play), activity.findViewById<Button>(R.id.play_button).text)
        assertEquals(activity.getString(R.string.two_players), activity.findViewById<Button>(R.id.play_button_two_players).text)
        assertEquals(activity.getString(R.string.arcade), activity.findViewById<Button>(R.id.play_button_arcade).text)
        assertEquals(9, SaveData.getLevelScore(0))
        assertEquals(12, SaveData.bestScore)
    }
}
