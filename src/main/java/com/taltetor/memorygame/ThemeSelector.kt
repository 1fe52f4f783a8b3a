/*
 * Builds the card theme named by the stored setting and falls back to AnimalTheme when the value
 * is missing or unknown.
 */
package com.taltetor.memorygame

import android.content.SharedPreferences

object ThemeSelector {

	fun createTheme(preferences: SharedPreferences): CardTheme {
		val selector = preferences.getString(SettingsFragment.themeKey, CardTheme.ThemeHelper.ThemeType.ANIMALS.toString())
		return when{
			// The match uses toString, so the stored text must equal a constant name exactly, for
			// example FLAGS.
			selector == CardTheme.ThemeHelper.ThemeType.ANIMALS.toString() -> AnimalTheme()
			selector == CardTheme.ThemeHelper.ThemeType.LADYBUGS.toString() -> LadybugCardSource()
			selector == CardTheme.ThemeHelper.ThemeType.FLAGS.toString() -> FlagImageIdSource()
			selector == CardTheme.ThemeHelper.ThemeType.FRUITS.toString() -> FruitCardSource()
			else -> AnimalTheme()
		}
	}

}
