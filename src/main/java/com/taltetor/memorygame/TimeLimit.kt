/*
 * Holds the countdown length of 15 seconds, which GameTimer uses as its default.
 */
package com.taltetor.memorygame

object TimeLimit {
	val durationMillis = 15_000L
}
