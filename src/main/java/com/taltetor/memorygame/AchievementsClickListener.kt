package com.taltetor.memorygame

import android.view.View
import org.greenrobot.eventbus.EventBus

/**
 * Posts AchievementsEvent rather than a navigation event. Its subscribers decide what appears.
 */
object AchievementsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(GameEvents.AchievementsEvent())
    }
}
