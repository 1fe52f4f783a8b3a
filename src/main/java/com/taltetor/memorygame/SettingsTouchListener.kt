/*
 * Gives the settings icon a pressed look by swapping to the pressed image on ACTION_DOWN and back
 * on ACTION_UP or ACTION_CANCEL. It returns false, so the view's click listener still runs.
 */
package com.taltetor.memorygame

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class SettingsTouchListener(val imageView: ImageView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(event!!.action == MotionEvent.ACTION_DOWN){
            imageView.setImageResource(R.mipmap.button_settings_pressed)
        }
        if(event!!.action == MotionEvent.ACTION_UP){
            imageView.setImageResource(R.mipmap.button_settings)
        }
        if(event!!.action == MotionEvent.ACTION_CANCEL){
            imageView.setImageResource(R.mipmap.button_settings)
        }
        return false
    }

}
