package com.taltetor.memorygame

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.WindowManager
import com.google.android.gms.games.PlayGames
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
    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        analytics = FirebaseAnalytics.getInstance(this)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        SaveData.load(preferences, "save_data")
        BillingManager.init(this)
        EventBus.getDefault().register(this)
        navigator = ScreenNavigator2(this, fragmentManager)
        navigator.switchScreen(Screen.SCREEN_MAIN)
        if (preferences.getBoolean(SettingsFragment.musicKey, true)) SoundManager.playBackground(this)
        if (!preferences.getBoolean(SettingsFragment.consentShowedKey, false)) askConsent()
    }

    override fun onResume() {
        super.onResume()
        SoundManager.resumeBackground()
        if (preferences.getBoolean(SettingsFragment.screenOnKey, true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        SoundManager.pauseBackground()
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        SoundManager.stopBackground()
        BillingManager.release()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!navigator.goBack()) ConfirmDialog.show(this, positive = { finish() })
    }

    /** Asks for consent to personalised ads and keeps the answer. */
    private fun askConsent() {
        ConfirmDialog.show(this, getString(R.string.consent), { keepConsent(true) }, { keepConsent(false) })
    }

    private fun keepConsent(given: Boolean) {
        preferences.edit().putBoolean(SettingsFragment.consentKey, given)
                .putBoolean(SettingsFragment.consentShowedKey, true).apply()
    }

    @Subscribe
    fun onNavigate(event: GameEvents.NavigateEvent) = navigator.switchScreen(event.screen, event.argument)

    @Subscribe
    fun onMainMenu(event: GameEvents.MainMenuEvent) = navigator.switchScreen(Screen.SCREEN_MAIN)

    /** Posted by the settings when music is switched on. */
    @Subscribe
    fun onMusicOn(event: GameEvents.MusicOnEvent) = SoundManager.playBackground(this)

    /** Posted by the settings when music is switched off. */
    @Subscribe
    fun onMusicOff(event: GameEvents.MusicOffEvent) = SoundManager.stopBackground()

    /** Posted by the purchases screen's consent button. */
    @Subscribe
    fun onConsent(event: GameEvents.ConsentEvent) = askConsent()

    /** The main menu's achievements icon. */
    @Subscribe
    fun onAchievements(event: GameEvents.AchievementsEvent) = startActivity(PlayGames.achievementsIntent())

    /** The main menu's leaderboard icon. */
    @Subscribe
    fun onLeaderboards(event: GameEvents.LeaderboardsEvent) = startActivity(PlayGames.leaderboardsIntent())

    /** Posted by GameProgress after each record: hands the progress on to the games service. */
    @Subscribe
    fun onProgress(event: GameEvents.ProgressEvent) {
        val state = GameProgress.state
        mapOf(R.string.achievement_bonus to state.isBonus, R.string.achievement_shield to state.isShield,
                R.string.achievement_multiplier to state.isMultiplier, R.string.achievement_extra_life to state.isExtraLife,
                R.string.achievement_boss to state.isBoss, R.string.achievement_rage to state.isRage,
                R.string.achievement_freeze to state.isFreeze)
                .forEach { (id, set) -> if (set) PlayGames.unlock(getString(id)) }
        // level counts the games since the last push, so none is counted twice
        if (state.level > 0) PlayGames.increment(getString(R.string.achievement_level), state.level)
        state.level = 0
        PlayGames.submitScore(getString(R.string.leaderboard_best_score), state.bestScore.toLong())
        PlayGames.submitScore(getString(R.string.leaderboard_total_score), state.totalScore.toLong())
    }
}
