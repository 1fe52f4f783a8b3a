/*
 * Enumerates the app's screens that navigation switches between, each with a private string label.
 */
package com.taltetor.memorygame

enum class Screen(private val label: String) {
    SCREEN_NONE("none_screen"),
    SCREEN_SPLASH("splash_screen"),
    SCREEN_MAIN("main_screen"),
    SCREEN_SETTINGS("settings_screen"),
    SCREEN_BASIC_LEVELS("basic_levels_screen"),
    SCREEN_MEMORY_GAME("memory_game_screen"),
    SCREEN_MEMORY_GAME_TWO("memory_game_screen_two"),
    SCREEN_MEMORY_TIME_BATTLE("memory_game_time_battle");
}
