/*
 * Checks which theme class ThemeSelector.createTheme builds for each stored theme value; missing
 * or unknown values give AnimalTheme.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Test

class ThemeSelectorTest : GameTest() {

    @Test
    fun eachStoredThemeGivesItsCardsAndAnythingElseAnimals() {
        // apply commits the value to prefs and passes those same prefs on to createTheme.
        fun themeOf(value: String?) = ThemeSelector.createTheme(prefs.apply { edit().putString(SettingsFragment.themeKey, value).commit() })::class
        assertEquals(AnimalTheme::class, themeOf(null))
        assertEquals(AnimalTheme::class, themeOf("ANIMALS"))
        assertEquals(LadybugCardSource::class, themeOf("LADYBUGS"))
        assertEquals(FlagImageIdSource::class, themeOf("FLAGS"))
        assertEquals(FruitCardSource::class, themeOf("FRUITS"))
        assertEquals(AnimalTheme::class, themeOf("PLANETS"))
    }
}
