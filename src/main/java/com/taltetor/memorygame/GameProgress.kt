package com.taltetor.memorygame

import org.greenrobot.eventbus.EventBus

object GameProgress {

    val state: ProgressState = ProgressState()

    /**
     * Thresholds add up: a score of 200 sets boss, rage and freeze. bestScore is replaced even when
     * lower.
     */
    fun recordScore(score: Int) {
        if (score >= 70) state.isBoss = true
        if (score >= 140) state.isRage = true
        if (score >= 200) state.isFreeze = true
        state.bestScore = score
        EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    /**
     * A total of 60 sets bonus and shield but not multiplier; totalScore is always replaced.
     */
    fun recordTotalScore(total: Int) {
        if (total >= 100) state.isMultiplier = true
        if (total >= 50) state.isShield = true
        if (total >= 10) state.isBonus = true
        state.totalScore = total
        EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    fun recordLevelsReached(levels: Int) {
        if (levels >= 25) state.isExtraLife = true
        // No progress event is posted while the state counts as reset.
        if (!state.isReset)EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    fun advanceLevel() {
        state.level++
        EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    class ProgressState {
        var isBonus = false
        var isShield = false
        var isMultiplier = false
        var isExtraLife = false
        var level = 0
        var isBoss = false
        var isRage = false
        var isFreeze = false
        var bestScore = 0
        var totalScore = 0

        val isReset: Boolean
            get() = !isBonus && !isShield && !isMultiplier && !isExtraLife && level == 0 && !isBoss && !isRage && !isFreeze && bestScore == 0 && totalScore == 0
    }
}
