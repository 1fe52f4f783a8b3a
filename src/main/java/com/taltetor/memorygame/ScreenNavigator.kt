package com.taltetor.memorygame

interface ScreenNavigator {
	/**
	 * dataObject is optional and is null when omitted.
	 */
	fun switchScreen(screen: Screen, dataObject: Any? = null)

	fun goBack(): Boolean
}
