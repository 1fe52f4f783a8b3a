package com.taltetor.memorygame

import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTimerTest {

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun finished() = EventBus.getDefault().getStickyEvent(GameEvents.BackEvent::class.java)

    @After
    fun tearDown() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun pauseKeepsTheTimeLeftAndResumeRunsOnFromIt() {
        val timer = GameTimer()
        timer.start(5000)
        idle(2000)
        timer.pause()
        idle(10000)
        assertNull(finished())
        timer.togglePause()
        idle(2500)
        assertNull(finished())
        idle(1000)
        assertNotNull(finished())
    }
}
