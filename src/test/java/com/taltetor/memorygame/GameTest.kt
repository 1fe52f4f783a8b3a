package com.taltetor.memorygame

import android.app.Dialog
import android.app.Fragment
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts MainActivity as the phone would and drives it through its views. The tests of the rules
 * use only its looper, preferences and cleanup.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())!!

    /** Launches the game; the consent question of a first start is answered unless told not to. */
    fun launch(answerConsent: Boolean = true): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        if (answerConsent) click(dialog(), R.id.confirm)
        return activity
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        idle()
        EventBus.getDefault().removeAllStickyEvents()
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    fun click(id: Int) = click(activity.window.decorView, id)

    fun click(dialog: Dialog, id: Int) = click(dialog.window!!.decorView, id)

    /** Turns card [card] of the game on screen, then lets [millis] pass. */
    fun tap(card: Int, millis: Long = 0) {
        grid().getChildAt(card).performClick()
        idle(millis)
    }

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The question of the confirm dialog on screen. */
    fun confirmText() = dialog().findViewById<TextView>(R.id.confirm_text).text.toString()

    val fragment: Fragment get() = activity.fragmentManager.findFragmentById(R.id.fragment_container)

    fun grid(id: Int = R.id.memory_grid): RecyclerView = activity.findViewById(id)

    /** Opens level 1 from the main menu, through the level select. */
    fun openFirstLevel() {
        click(R.id.play_button)
        grid(R.id.levels).getChildAt(0).performClick()
        idle()
    }

    /** The faces dealt to the cards of the game on screen. */
    fun faces() = field<MemoryBoard>(fragment, "game").getCardValues()

    /** The cards of each face, face by face. */
    fun groups(faces: IntArray) = faces.indices.groupBy { faces[it] }.values.toList()

    /** A field of a game fragment that the screen shows no other way, such as the dealt cards. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String, type: Class<*> = MemoryGameFragment::class.java): T =
            type.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
