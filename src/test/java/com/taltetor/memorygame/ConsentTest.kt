/*
 * Starts fresh without answering consent, declines it, and checks that the answer and the asked
 * flag are stored and that a second start shows no new dialog.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ConsentTest : GameTest() {

    @Test
    fun consentIsAskedOnceOnAFirstStartAndTheAnswerKept() {
        launch(answerConsent = false)
        assertEquals(activity.getString(R.string.consent), confirmText())
        click(dialog(), R.id.negate)
        assertTrue(prefs.getBoolean(SettingsFragment.consentShowedKey, false))
        assertFalse(prefs.getBoolean(SettingsFragment.consentKey, true))
        tearDown()

        // The dialog count before relaunch; the same count after means nothing was shown again.
        val asked = ShadowDialog.getShownDialogs().size
        launch(answerConsent = false)
        assertEquals(asked, ShadowDialog.getShownDialogs().size)
    }
}
