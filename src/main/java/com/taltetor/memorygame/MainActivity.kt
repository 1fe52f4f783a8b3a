package com.taltetor.memorygame

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The game's one screen: it loads the save data and billing, then hands the screens to the
 * navigator. The fragments reach it only through the events they post.
 */
class MainActivity : Activity() {

    companion object {
        /** The typeface of every text; the platform's, as the game ships no font. */
        val font: Typeface = Typeface.DEFAULT

        /** True while an interstitial ad is up; this build shows none. */
        val interstitialPending = false

        private var analytics: FirebaseAnalytics? = null

        fun getAnalytics() = analytics
    }

    private lateinit var navigator: ScreenNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        analytics = FirebaseAnalytics.getInstance(this)
        SaveData.load(PreferenceManager.getDefaultSharedPreferences(this), "save_data")
        BillingManager.init(this)
        EventBus.getDefault().register(this)
        navigator = ScreenNavigator2(this, fragmentManager)
        navigator.switchScreen(Screen.SCREEN_MAIN)
    }

    @Subscribe
    fun onNavigate(event: GameEvents.NavigateEvent) = navigator.switchScreen(event.screen, event.argument)

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
