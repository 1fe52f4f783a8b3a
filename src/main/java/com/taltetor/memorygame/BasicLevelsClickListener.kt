/*
 * A shared singleton click handler that posts a NavigateEvent for Screen.SCREEN_BASIC_LEVELS;
 * EventBus subscribers carry out the navigation.
 */
package com.taltetor.memorygame

import android.view.View
import org.greenrobot.eventbus.EventBus

object BasicLevelsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_BASIC_LEVELS))
    }
}
