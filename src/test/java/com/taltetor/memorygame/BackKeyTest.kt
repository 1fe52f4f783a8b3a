/*
 * Drives the back key: it returns from the settings to a game opened beneath them and steps back
 * through screens to the main menu, where it asks before finishing the activity.
 */
package com.taltetor.memorygame

import android.view.KeyEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackKeyTest : GameTest() {

    /**
     * A full down-and-up pair, then the looper runs so the back handling and any screen switch
     * complete.
     */
    private fun pressBack() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun backReturnsToThePreviousScreenAndAsksBeforeClosing() {
        launch()
        // a game under the settings comes back at the level it was opened with
        EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_MEMORY_GAME, 5))
        EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_SETTINGS))
        idle()
        pressBack()
        // The NavigateEvent argument 5 shows as Level 6, so the argument counts levels from zero.
        assertEquals("Level 6", text(R.id.level))
        click(R.id.back)
        // Leaving a game goes through a confirm dialog before the main menu comes back.
        click(dialog(), R.id.confirm)
        click(R.id.settings)
        click(R.id.menu_button)
        click(R.id.play_button)
        // Back from the level select lands on the main menu; a second back there stays put and
        // opens the confirm dialog instead of finishing.
        pressBack()
        assertTrue(fragment is MainMenuFragment)
        pressBack()
        assertTrue(fragment is MainMenuFragment)
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.confirm), confirmText())
        click(dialog(), R.id.confirm)
        assertTrue(activity.isFinishing)
    }
}
