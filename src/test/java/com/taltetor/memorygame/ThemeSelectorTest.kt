package com.taltetor.memorygame

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeSelectorTest {

    @Test
    fun eachStoredThemeGivesItsCardsAndAnythingElseAnimals() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        fun themeOf(value: String?) = ThemeSelector.createTheme(prefs.apply { edit().putString(SettingsFragment.themeKey, value).commit() })::class
        assertEquals(AnimalTheme::class, themeOf(null))
        assertEquals(AnimalTheme::class, themeOf("ANIMALS"))
        assertEquals(LadybugCardSource::class, themeOf("LADYBUGS"))
        assertEquals(FlagImageIdSource::class, themeOf("FLAGS"))
        assertEquals(FruitCardSource::class, themeOf("FRUITS"))
        assertEquals(AnimalTheme::class, themeOf("PLANETS"))
    }
}
