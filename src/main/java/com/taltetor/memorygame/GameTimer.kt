/*
 * Wraps an Android CountDownTimer so a game clock can pause and resume. start and resume each
 * cancel the current countdown before creating a new one, so this object never leaves two of its
 * own countdowns running. Every 100 ms a tick posts a TickEvent on the default EventBus, and
 * finishing posts a sticky TimeUpEvent. pause records the countdown's remaining time, and resume
 * restarts from it.
 */
package com.taltetor.memorygame

import android.os.CountDownTimer
import org.greenrobot.eventbus.EventBus

class GameTimer {
	private var timer: GameCountDown? = null
	private var remainingMillis: Long = TimeLimit.durationMillis
	private var paused: Boolean = false

	fun stop() {
		timer?.cancel()
	}

	fun start(millis: Long) {
		timer?.cancel()
		timer = GameCountDown(millis)
		timer?.start()
	}

	fun pause() {
		// Before any start there is no timer, so the full limit is kept.
		remainingMillis = timer?.remaining ?: TimeLimit.durationMillis
		timer?.cancel()
		paused = true
	}

	fun resume() {
		// Restarts from the time saved by pause, in place of any timer still running. Without an
		// earlier pause, this is the full limit.
		timer?.cancel()
		timer = GameCountDown(remainingMillis)
		timer?.start()
		paused = false
	}

	fun togglePause() {
		if (paused) resume() else pause()
	}

//**************************************************************************************************
//	#ChildClasses
//**************************************************************************************************

	class GameCountDown(millis: Long) : CountDownTimer(millis, 100) {

		/**
		 * Starts at the full length and is updated only on ticks, so pausing before the first tick
		 * resumes from the whole length.
		 */
		var remaining = millis
			private set

		override fun onFinish() {
			EventBus.getDefault().postSticky(GameEvents.TimeUpEvent())
		}

		override fun onTick(millisUntilFinished: Long) {
			remaining = millisUntilFinished
			EventBus.getDefault().post(GameEvents.TickEvent(millisUntilFinished))
		}

	}

}
