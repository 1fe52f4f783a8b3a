package com.taltetor.memorygame

interface ScreenNavigator {
	/**
	 * argument is optional and is null when omitted.
	 */
	fun switchScreen(screen: Screen, argument: Any? = null)

	fun goBack(): Boolean
}
