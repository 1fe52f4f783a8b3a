package com.taltetor.memorygame

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() {
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun startShowsMainMenuAndLoadsSaveData() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_data", """{"version":"1.0","levels":{"0":9},"best_score":"12"}""").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        assertEquals(activity.getString(R.string.play), activity.findViewById<Button>(R.id.play_button).text)
        assertEquals(activity.getString(R.string.two_players), activity.findViewById<Button>(R.id.play_button_two_players).text)
        assertEquals(activity.getString(R.string.arcade), activity.findViewById<Button>(R.id.play_button_arcade).text)
        assertEquals(9, SaveData.getLevelScore(0))
        assertEquals(12, SaveData.bestScore)
        controller.destroy()
    }
}
