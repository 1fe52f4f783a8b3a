/*
 * Feeds GameProgress scores, totals and level counts just below and at the values that turn its
 * achievement flags on, and counts the ProgressEvents it posts: one per record and one per level
 * advance.
 */
package com.taltetor.memorygame

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameProgressTest {
    private var events = 0

    @Subscribe
    fun onProgress(event: GameEvents.ProgressEvent) {
        events++
    }

    /**
     * Unregisters after each test so the shared default bus keeps no reference to this instance.
     */
    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Test
    fun eachRecordSetsTheFlagsItsThresholdsReachAndPostsAnEvent() {
        val state = GameProgress.state
        // GameProgress.state is shared, so flags left by other tests are cleared first;
        // registering only afterwards counts events from the first record on.
        with(state) { isBoss = false; isRage = false; isFreeze = false; isBonus = false; isShield = false; isMultiplier = false; isExtraLife = false }
        EventBus.getDefault().register(this)

        GameProgress.recordScore(69)
        assertEquals(listOf(false, false, false), listOf(state.isBoss, state.isRage, state.isFreeze))
        // The boss and rage thresholds lie above 69 and at most 140; freeze needs more, reached by
        // 200.
        GameProgress.recordScore(140)
        assertEquals(listOf(true, true, false), listOf(state.isBoss, state.isRage, state.isFreeze))
        GameProgress.recordScore(200)
        assertEquals(200, state.bestScore)
        assertEquals(true, state.isFreeze)

        GameProgress.recordTotalScore(9)
        assertEquals(listOf(false, false, false), listOf(state.isBonus, state.isShield, state.isMultiplier))
        GameProgress.recordTotalScore(60)
        assertEquals(listOf(true, true, false), listOf(state.isBonus, state.isShield, state.isMultiplier))
        GameProgress.recordTotalScore(100)
        assertEquals(true, state.isMultiplier)
        // The totals only rise here, so this holds whether the last or the largest value is kept.
        assertEquals(100, state.totalScore)

        GameProgress.recordLevelsReached(24)
        assertEquals(false, state.isExtraLife)
        // 25 is the first level count that sets the extra-life flag.
        GameProgress.recordLevelsReached(25)
        assertEquals(true, state.isExtraLife)

        val level = state.level
        GameProgress.advanceLevel()
        // advanceLevel adds one to level, the counter MainActivity.onProgress pushes to the games
        // service and then resets.
        assertEquals(level + 1, state.level)
        // Nine events: three score records, three totals, two level counts and one advance.
        assertEquals(9, events)
    }
}
