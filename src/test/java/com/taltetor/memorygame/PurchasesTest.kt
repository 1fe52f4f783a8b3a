/*
 * Opens the shop from the settings, starts its billing activity from the intent, and checks that
 * the donation button buys nothing here and that the consent button closes the shop, after which
 * MainActivity, back on the settings, asks for consent.
 */
package com.taltetor.memorygame

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PurchasesTest : GameTest() {

    @Test
    fun donationBuysNothingHereAndConsentIsAskedOverTheSettings() {
        launch()
        click(R.id.settings)
        click(R.id.shop)
        // Paused and stopped as when the shop covers the game, then restarted and resumed when it
        // closes.
        controller!!.pause().stop()
        val billing = Robolectric.buildActivity(ActivityGoogleBilling::class.java,
                shadowOf(activity).nextStartedActivity).setup().get()

        click(billing.window.decorView, R.id.donation_button)
        assertFalse(BillingManager.isPurchased())
        click(billing.window.decorView, R.id.consent)
        // The consent button finishes the billing activity; MainActivity then shows the question
        // through its ConsentEvent handler.
        assertTrue(billing.isFinishing)

        controller!!.restart().resume()
        idle()
        assertTrue(fragment is SettingsFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shop).visibility)
        assertEquals(activity.getString(R.string.consent), confirmText())
        click(dialog(), R.id.confirm)
        assertTrue(prefs.getBoolean(SettingsFragment.consentKey, false))
    }
}
