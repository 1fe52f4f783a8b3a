package com.taltetor.memorygame

import org.greenrobot.eventbus.EventBus

object GameProgress {

    val state: ProgressState = ProgressState()

    /**
     * Thresholds add up: a score of 200 sets boss, rage and freeze. bestTime is replaced even when
     * lower.
     */
    fun recordScore(score: Int) {
        if (score >= 70) state.isBoss = true
        if (score >= 140) state.isRage = true
        if (score >= 200) state.isFreeze = true
        state.bestTime = score
        EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    /**
     * A combo of 60 sets bonus and shield but not multiplier; bestMoves is always replaced.
     */
    fun recordCombo(combo: Int) {
        if (combo >= 100) state.isMultiplier = true
        if (combo >= 50) state.isShield = true
        if (combo >= 10) state.isBonus = true
        state.bestMoves = combo
        EventBus.getDefault().post(GameEvents.ProgressEvent())
    }

    fun recordMiss(miss: Int) {
        if (miss >= 25) state.isExtraLife = true
        // No level-select event is posted while the state counts as reset.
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
        var bestTime = 0
        var bestMoves = 0

        val isReset: Boolean
            get() = !isBonus && !isBonus && !isShield && !isMultiplier && !isExtraLife && level == 0 && !isBoss && !isRage && !isFreeze && bestTime == 0 && bestMoves == 0
    }
}
