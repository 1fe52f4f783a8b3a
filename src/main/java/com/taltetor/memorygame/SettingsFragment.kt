/*
 * Builds the memory game's settings screen, with rows for card theme, music, sound and screen-on,
 * a menu button, and a shop button that appears only when nothing has been purchased. onCreateView
 * inflates the layout and binds its views, then decodes the button bitmaps, copies the four
 * settings from default SharedPreferences into fields, draws matching icons and attaches click
 * handlers, in that order. A toggle flips its field, writes it back and redraws the icons; a music
 * change is also posted on the default EventBus. The theme is chosen in a dialog; when the dialog
 * closes, the fragment re-reads the preferences and redraws the icons.
 */
package com.taltetor.memorygame

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.taltetor.memorygame.CardTheme.ThemeHelper
import org.greenrobot.eventbus.EventBus

class SettingsFragment : Fragment() {

    /**
     * Builds the whole view hierarchy on each call, so the lateinit views and the bitmap fields
     * are reset every time the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return buildView(inflater, container)
    }

    /**
     * The views below are assigned in buildView; any method that reads them must run after it.
     */
    private lateinit var themeText: TextView
    private lateinit var musicText: TextView
    private lateinit var soundText: TextView
    private lateinit var screenText: TextView

    private lateinit var themeImage: ImageView
    private lateinit var musicImage: ImageView
    private lateinit var soundImage: ImageView
    private lateinit var screenImage: ImageView

    /**
     * These stay null until loadBitmaps runs. setImageBitmap(null) would blank the button, but
     * loadBitmaps runs while the view is still being built, before it can receive a touch.
     */
    private var menuButtonBitmap: Bitmap? = null
    private var menuButtonPressedBitmap: Bitmap? = null
    private var shopButtonBitmap: Bitmap? = null
    private var shopButtonPressedBitmap: Bitmap? = null

    /**
     * Shared by the four button decodes in loadBitmaps, which turn off density scaling before
     * using it.
     */
    private val decodeOptions = Options()

    /**
     * These mirror the stored preferences. They are filled by loadPreferences and read by
     * updateIcons, so the icons show whatever was last loaded or toggled.
     */
    private var theme = ThemeHelper.ThemeType.ANIMALS
    var musicOn = true
    var soundOn = true
    var screenOn = true

    companion object {
        /**
         * Keys in the default SharedPreferences. The theme key stores the ThemeType constant name,
         * and the other three store booleans.
         */
        const val consentKey = "consent"
        const val consentShowedKey = "consent_showed"

        val themeKey = "theme"
        val musicKey = "music"
        val soundKey = "sound"
        val screenOnKey = "screen_on"
    }

    private fun buildView(inflater: LayoutInflater, container: ViewGroup?): ViewGroup {
        val rootView = inflater.inflate(R.layout.fragment_settings, container, false) as ViewGroup

        themeText = rootView.findViewById(R.id.theme_text) as TextView
        themeText.typeface = MainActivity.font
        musicText = rootView.findViewById(R.id.music_text) as TextView
        musicText.typeface = MainActivity.font
        soundText = rootView.findViewById(R.id.sound_text) as TextView
        soundText.typeface = MainActivity.font
        screenText = rootView.findViewById(R.id.screen_text) as TextView
        screenText.typeface = MainActivity.font

        themeImage = rootView.findViewById(R.id.theme_image) as ImageView
        musicImage = rootView.findViewById(R.id.music_image) as ImageView
        soundImage = rootView.findViewById(R.id.sound_image) as ImageView
        screenImage = rootView.findViewById(R.id.screen_image) as ImageView

        val menuButton = rootView.findViewById(R.id.menu_button) as ImageView
        // The touch listener only swaps between the pressed and normal bitmaps. Returning false
        // leaves the event unconsumed, so the view's own handling still runs and delivers the
        // click to MenuClickListener.
        menuButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    menuButton.setImageBitmap(menuButtonPressedBitmap)
                }
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    menuButton.setImageBitmap(menuButtonBitmap)
                }
                return false
            }
        })
        menuButton.setOnClickListener(MenuClickListener())

        val shopButton = rootView.findViewById(R.id.shop) as ImageView
        // Purchase state is checked only while the view is built. A purchase made afterwards hides
        // the button only once the view is recreated.
        if (BillingManager.isPurchased()) {
            shopButton.visibility = View.GONE
        } else {
            shopButton.visibility = View.VISIBLE
            shopButton.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        shopButton.setImageBitmap(shopButtonPressedBitmap)
                    }
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        shopButton.setImageBitmap(shopButtonBitmap)
                    }
                    return false
                }
            })
            shopButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The Intent is built from the fragment's host activity, and that same
                    // activity starts the billing screen.
                    val intent = Intent(activity, ActivityGoogleBilling::class.java)
                    activity.startActivity(intent)
                }
            })
        }

        // The order matters: updateIcons draws from the fields that loadPreferences fills, and the
        // click handlers toggle those same fields.
        loadBitmaps()
        loadPreferences()
        updateIcons()
        bindClickListeners()

        return rootView
    }

    private fun loadBitmaps() {
        decodeOptions.inScaled = false
        menuButtonBitmap = BitmapFactory.decodeResource(resources, R.mipmap.menu_button, decodeOptions)
        menuButtonPressedBitmap = BitmapFactory.decodeResource(resources, R.mipmap.menu_button_pressed, decodeOptions)
        shopButtonBitmap = BitmapFactory.decodeResource(resources, R.mipmap.button_shop, decodeOptions)
        shopButtonPressedBitmap = BitmapFactory.decodeResource(resources, R.mipmap.button_shop_pressed, decodeOptions)
    }

    private fun loadPreferences() {
        val themePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // A missing key falls back to ANIMALS. A stored string that is not an exact constant name
        // makes valueOf throw IllegalArgumentException.
        theme = ThemeHelper.ThemeType.valueOf(
                themePrefs.getString(themeKey, "ANIMALS")
        )

        // Each read takes the same default preferences object for the activity. The three booleans
        // all default to true when their key is absent.
        val musicPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        musicOn = musicPrefs.getBoolean(musicKey, true)

        val soundPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        soundOn = soundPrefs.getBoolean(soundKey, true)

        val screenPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        screenOn = screenPrefs.getBoolean(screenOnKey, true)
    }

    private fun updateIcons() {
        // 54 dp is converted to pixels for the current density and truncated by toInt; for
        // example, a density of 2.0 gives 108 px. The result is the target size passed to
        // ThemeHelper.scaleToWidth for every icon.
        val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                54.0f,
                resources.displayMetrics
        ).toInt()
        val options = Options()
        // inScaled = false decodes each resource at its stored pixel size, without density
        // scaling, so only scaleToWidth sets the final size.
        options.inScaled = false
        // Each theme is shown by one representative card image. Every call decodes a fresh bitmap,
        // so redrawing after a toggle costs four decodes.
        when (theme) {
            ThemeHelper.ThemeType.ANIMALS -> {
                val elephantBitmap = BitmapFactory.decodeResource(resources, R.mipmap.elephant, options)
                themeImage.setImageBitmap(ThemeHelper.scaleToWidth(elephantBitmap, size))
            }
            ThemeHelper.ThemeType.LADYBUGS -> {
                val ladybugBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ladybug_4, options)
                themeImage.setImageBitmap(ThemeHelper.scaleToWidth(ladybugBitmap, size))
            }
            ThemeHelper.ThemeType.FLAGS -> {
                val polandBitmap = BitmapFactory.decodeResource(resources, R.mipmap.poland, options)
                themeImage.setImageBitmap(ThemeHelper.scaleToWidth(polandBitmap, size))
            }
            ThemeHelper.ThemeType.FRUITS -> {
                val watermelonBitmap = BitmapFactory.decodeResource(resources, R.mipmap.watermelon, options)
                themeImage.setImageBitmap(ThemeHelper.scaleToWidth(watermelonBitmap, size))
            }
        }
        // Each setting picks one of two images, so the icon always matches the current field
        // value.
        if (musicOn) {
            val musicOnBitmap = BitmapFactory.decodeResource(resources, R.mipmap.music_on, options)
            musicImage.setImageBitmap(ThemeHelper.scaleToWidth(musicOnBitmap, size))
        } else if (!musicOn) {
            val musicOffBitmap = BitmapFactory.decodeResource(resources, R.mipmap.music_off, options)
            musicImage.setImageBitmap(ThemeHelper.scaleToWidth(musicOffBitmap, size))
        }
        if (soundOn) {
            val soundOnBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sound_on, options)
            soundImage.setImageBitmap(ThemeHelper.scaleToWidth(soundOnBitmap, size))
        } else if (!soundOn) {
            val soundOffBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sound_off, options)
            soundImage.setImageBitmap(ThemeHelper.scaleToWidth(soundOffBitmap, size))
        }
        if (screenOn) {
            val screenOnBitmap = BitmapFactory.decodeResource(resources, R.mipmap.screen_on, options)
            screenImage.setImageBitmap(ThemeHelper.scaleToWidth(screenOnBitmap, size))
        } else if (!screenOn) {
            val screenOffBitmap = BitmapFactory.decodeResource(resources, R.mipmap.screen_off, options)
            screenImage.setImageBitmap(ThemeHelper.scaleToWidth(screenOffBitmap, size))
        }
    }

    private fun bindClickListeners() {
        // Tapping a row's text is what changes the setting; the icon next to it is only redrawn.
        themeText.setOnClickListener {
            showThemeDialog()
        }
        musicText.setOnClickListener {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so a later read in this process sees the new value.
            musicOn = !musicOn
            val musicPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val musicEditor = musicPrefs.edit()
            musicEditor.putBoolean(musicKey, musicOn)
            musicEditor.apply()

            updateIcons()

            // Only music posts an event, chosen by the new value: MusicOnEvent after turning it
            // on, MusicOffEvent after turning it off. Sound and screen-on changes are only stored.
            if (musicOn)
                EventBus.getDefault().post(GameEvents.MusicOnEvent())
            else
                EventBus.getDefault().post(GameEvents.MusicOffEvent())
        }
        soundText.setOnClickListener {
            soundOn = !soundOn
            val soundPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val soundEditor = soundPrefs.edit()
            soundEditor.putBoolean(soundKey, soundOn)
            soundEditor.apply()

            updateIcons()
        }
        screenText.setOnClickListener {
            screenOn = !screenOn
            val screenPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val screenEditor = screenPrefs.edit()
            screenEditor.putBoolean(screenOnKey, screenOn)
            screenEditor.apply()

            updateIcons()
        }
    }

    private fun showThemeDialog() {
        val alertDialog = AlertDialog.Builder(activity)
                .setOnDismissListener {
                    setSystemUiFlags(activity)
                    loadPreferences()
                    updateIcons()
                }.create()

        // Keeps the soft keyboard hidden while the dialog is open.
        alertDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val inflater = LayoutInflater.from(activity)

        val dialogWindow = alertDialog.window
        // A transparent decor background means only the inflated layout is visible, with no
        // default dialog frame.
        dialogWindow.decorView.setBackgroundResource(android.R.color.transparent)

        // Inflate and set the layout for the dialog. Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.theme_choose_dialog, null)

        val animals = view.findViewById(R.id.animals) as ImageView

        val options = Options()
        options.inScaled = false

        // 68 dp in pixels, for example 204 px at a density of 3.0. It is the size each preview
        // image is scaled to.
        val height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                68.0f,
                resources.displayMetrics
        ).toInt()

        val elephantBitmap = BitmapFactory.decodeResource(resources, R.mipmap.elephant, options)
        animals.setImageBitmap(ThemeHelper.scaleToWidth(elephantBitmap, height))

        // Each preview first dismisses the dialog and then stores its ThemeType name under
        // themeKey. The dismiss listener's loadPreferences then turns that name back into the
        // theme field.
        animals.setOnClickListener {
            alertDialog.dismiss()

            val themePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val themeEditor = themePrefs.edit()
            themeEditor.putString(themeKey, ThemeHelper.ThemeType.ANIMALS.toString())
            themeEditor.apply()
        }

        val ladybugs = view.findViewById(R.id.ladybugs) as ImageView

        val ladybugBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ladybug_4, options)
        ladybugs.setImageBitmap(ThemeHelper.scaleToWidth(ladybugBitmap, height))

        ladybugs.setOnClickListener {
            alertDialog.dismiss()

            val themePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val themeEditor = themePrefs.edit()
            themeEditor.putString(themeKey, ThemeHelper.ThemeType.LADYBUGS.toString())
            themeEditor.apply()
        }

        val flags = view.findViewById(R.id.flags) as ImageView

        val flagBitmap = BitmapFactory.decodeResource(resources, R.mipmap.poland, options)
        flags.setImageBitmap(ThemeHelper.scaleToWidth(flagBitmap, height))

        flags.setOnClickListener {
            alertDialog.dismiss()

            val themePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val themeEditor = themePrefs.edit()
            themeEditor.putString(themeKey, ThemeHelper.ThemeType.FLAGS.toString())
            themeEditor.apply()
        }

        val fruits = view.findViewById(R.id.fruits) as ImageView

        val fruitBitmap = BitmapFactory.decodeResource(resources, R.mipmap.watermelon, options)
        fruits.setImageBitmap(ThemeHelper.scaleToWidth(fruitBitmap, height))

        fruits.setOnClickListener {
            alertDialog.dismiss()

            val themePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val themeEditor = themePrefs.edit()
            themeEditor.putString(themeKey, ThemeHelper.ThemeType.FRUITS.toString())
            themeEditor.apply()
        }

        // The custom view must be set before show() so that the dialog is displayed with it.
        alertDialog.setView(view)
        alertDialog.show()
    }

    // Full-screen mode; immersive sticky where the platform supports it
    private fun setSystemUiFlags(activity: Activity) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KITKAT on. Older versions get the same
        // flags without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As a nested, not inner, class it holds no reference to the fragment. It only posts a
     * MainMenuEvent to the default bus.
     */
    private class MenuClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The clicked view is ignored. A MainMenuEvent is posted on every click, and it
            // carries no data.
            EventBus.getDefault().let {
                it.post(GameEvents.MainMenuEvent())
            }
        }
    }
}
