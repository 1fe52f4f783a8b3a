/*
 * Checks GameTimer through its sticky TimeUpEvent: a pause keeps the time left, and a stop after
 * start ends the run even when a pause came first.
 */
package com.taltetor.memorygame

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class GameTimerTest : GameTest() {

    private fun finished() = EventBus.getDefault().getStickyEvent(GameEvents.TimeUpEvent::class.java)

    @Test
    fun pauseKeepsTheTimeLeftAndResumeRunsOnFromIt() {
        val timer = GameTimer()
        timer.start(5000)
        idle(2000)
        timer.pause()
        idle(10000)
        assertNull(finished())
        // 2000 of 5000 ms used, so 3000 remain: not done after 2500, done by 3500.
        timer.togglePause()
        idle(2500)
        assertNull(finished())
        idle(1000)
        assertNotNull(finished())
        EventBus.getDefault().removeAllStickyEvents()

        // paused while the cards are shown, started when they hide, then unpaused and stopped
        timer.pause()
        timer.start(5000)
        timer.togglePause()
        timer.stop()
        idle(20000)
        assertNull(finished())
    }
}
