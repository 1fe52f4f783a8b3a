/*
 * A shared singleton click handler that posts a NavigateEvent for Screen.SCREEN_SETTINGS; EventBus
 * subscribers carry out the navigation.
 */
package com.taltetor.memorygame

import android.view.View
import org.greenrobot.eventbus.EventBus

object SettingsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_SETTINGS))
    }
}
