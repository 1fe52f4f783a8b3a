/*
 * Holds at most one looping background track and one effect clip, each in its own nullable
 * MediaPlayer field. Starting either kind releases the previous player of that kind before
 * creating the new one, so each call replaces the old player. Pause and resume act on the current
 * background player and do nothing when there is none.
 */
package com.taltetor.memorygame

import android.content.Context
import android.media.MediaPlayer

object SoundManager {

    private var backgroundPlayer: MediaPlayer? = null
    private var effectPlayer: MediaPlayer? = null

    fun playBackground(context: Context) {
        // A player still running is stopped and released first, so only one ever loops.
        stopBackground()
        backgroundPlayer = MediaPlayer.create(context, R.raw.background)
        // MediaPlayer.create can return null, so these calls are null-safe and then do nothing.
        backgroundPlayer?.isLooping = true
        // Background plays at 0.8 on both channels, below the effects at 1.0.
        backgroundPlayer?.setVolume(0.8f, 0.8f)
        backgroundPlayer?.start()
    }

    fun stopBackground() {
        backgroundPlayer?.stop()
        backgroundPlayer?.release()
        // Clearing the field makes later pause, resume or stop calls do nothing instead of
        // touching a released player.
        backgroundPlayer = null
    }

    fun pauseBackground() { backgroundPlayer?.pause() }
    /**
     * Calling start again on the paused player continues from where it stopped.
     */
    fun resumeBackground() { backgroundPlayer?.start() }

    fun playEffect(context: Context, effect: Effect) {
        when (effect) {
            Effect.GOOD -> {
                // Releasing first cuts off any effect still playing; every branch does the same.
                effectPlayer?.release()
                effectPlayer = MediaPlayer.create(context, R.raw.ok)
                effectPlayer?.setVolume(1.0f, 1.0f)
                effectPlayer?.start()
            }
            Effect.WRONG -> {
                effectPlayer?.release()
                effectPlayer = MediaPlayer.create(context, R.raw.wrong)
                effectPlayer?.setVolume(1.0f, 1.0f)
                effectPlayer?.start()
            }
            Effect.SMALL_WIN -> {
                effectPlayer?.release()
                effectPlayer = MediaPlayer.create(context, R.raw.winning)
                effectPlayer?.setVolume(1.0f, 1.0f)
                effectPlayer?.start()
            }
            Effect.BIG_WIN -> {
                effectPlayer?.release()
                effectPlayer = MediaPlayer.create(context, R.raw.winning_big)
                effectPlayer?.setVolume(1.0f, 1.0f)
                effectPlayer?.start()
            }
        }
    }

    /**
     * Each value selects one raw sound resource in playEffect.
     */
    enum class Effect {
        GOOD,
        WRONG,
        SMALL_WIN,
        BIG_WIN
    }
}
