/*
 * Shows a purchase screen whose title, description and two buttons all use the shared MainActivity
 * font. Each button shows a pressed green image while touched and restores the normal one on
 * release. The donation button starts a purchase through BillingManager with this activity and 0.
 * The consent button posts a ConsentEvent on the default EventBus and then leaves the screen.
 * Activity results go to BillingManager before the default handling.
 */
package com.taltetor.memorygame

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.greenrobot.eventbus.EventBus

class ActivityGoogleBilling : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchases)

        val title: TextView = findViewById(R.id.purchase_tittle)
        title.typeface = MainActivity.font

        val description: TextView = findViewById(R.id.purchase_description)
        description.typeface = MainActivity.font


        val donationButton: Button = findViewById(R.id.donation_button)
        donationButton.typeface = MainActivity.font
        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the image swap.
        donationButton.setOnTouchListener{ v, event ->
            if(event.action == MotionEvent.ACTION_DOWN)
                donationButton.background = this.resources.getDrawable(R.mipmap.green_button_pressed)
            // CANCEL also restores the normal image, so a cancelled gesture does not leave the
            // button looking pressed.
            if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) donationButton.background = this.resources.getDrawable(R.mipmap.green_button)
            false
        }
        donationButton.setOnClickListener{
            BillingManager.purchase(this, 0)
        }



        val consentButton: Button = findViewById(R.id.consent)
        consentButton.typeface = MainActivity.font
        consentButton.setOnTouchListener{ v, event ->
            if(event.action == MotionEvent.ACTION_DOWN)consentButton.background = this.resources.getDrawable(R.mipmap.green_button_pressed)
            if(event.action == MotionEvent.ACTION_UP ||  event.action == MotionEvent.ACTION_CANCEL) consentButton.background = this.resources.getDrawable(R.mipmap.green_button)
            false
        }
        consentButton.setOnClickListener{
            EventBus.getDefault().post(GameEvents.ConsentEvent())
            // The event is posted before the screen is left.
            onBackPressed()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (!BillingManager.handleActivityResult(requestCode, resultCode, data)) {
            // Reached only when BillingManager.handleActivityResult returns false.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
