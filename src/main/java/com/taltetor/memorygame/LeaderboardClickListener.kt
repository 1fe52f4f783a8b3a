package com.taltetor.memorygame

import android.view.View
import org.greenrobot.eventbus.EventBus

/**
 * Posts a LeaderboardsEvent. What follows depends on the EventBus subscribers for it.
 */
object LeaderboardClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(GameEvents.LeaderboardsEvent())
    }
}
