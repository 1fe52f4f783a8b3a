package com.taltetor.memorygame

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackKeyTest : GameTest() {

    private fun pressBack() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun backReturnsToThePreviousScreenAndAsksBeforeClosing() {
        launch()
        click(R.id.settings)
        click(R.id.menu_button)
        click(R.id.play_button)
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
