/*
 * Goes through the settings screen: the theme choice stored as FLAGS and used for the next deal,
 * the music toggle stopping and starting the background player and recolouring its icon, the sound
 * and keep-screen-on toggles, and the shop button opening the billing activity.
 */
package com.taltetor.memorygame

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class SettingsTest : GameTest() {

    /**
     * The background player SoundManager holds, read from its private field; null while music is
     * off.
     */
    private fun music() = field<MediaPlayer?>(SoundManager, "backgroundPlayer", SoundManager::class.java)

    /**
     * The colour of one pixel of an icon's bitmap, at its horizontal centre and a sixth down,
     * which tells on from off.
     */
    private fun iconColor(id: Int) = ((activity.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap)
            .let { it.getPixel(it.width / 2, it.height / 6) }

    @Test
    fun settingsStoreThemeTogglesAndOpenTheShop() {
        // Gives every media file a duration so the shadow player accepts it and can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        launch()
        assertTrue(music()!!.isPlaying)
        val first = music()!!
        // A second playBackground doesn't leave the first player running: it ends released.
        SoundManager.playBackground(activity)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        click(R.id.settings)
        assertTrue(fragment is SettingsFragment)

        click(R.id.theme_text)
        click(dialog(), R.id.flags)
        assertEquals("FLAGS", prefs.getString(SettingsFragment.themeKey, null))

        click(R.id.music_text)
        assertFalse(prefs.getBoolean(SettingsFragment.musicKey, true))
        // Off stores the preference, clears the player and draws the icon in the off colour.
        assertNull(music())
        assertEquals(Color.rgb(150, 150, 150), iconColor(R.id.music_image))
        click(R.id.music_text)
        assertTrue(music()!!.isPlaying)
        assertEquals(Color.rgb(60, 170, 70), iconColor(R.id.music_image))

        click(R.id.sound_text)
        assertFalse(prefs.getBoolean(SettingsFragment.soundKey, true))
        // Keep-screen-on is still set; the toggle only takes effect in onResume, hence the pause
        // and resume.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        click(R.id.screen_text)
        controller!!.pause().resume()
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shop).visibility)
        click(R.id.shop)
        val shop: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityGoogleBilling::class.java.name, shop.component!!.className)

        click(R.id.menu_button)
        openFirstLevel()
        // Every dealt face comes from the flags image set chosen above.
        val flags = FlagImageIdSource().getImageIds()
        assertTrue(faces().all { it in flags })
    }
}
