/*
 * Builds the main menu: onCreateView inflates the layout, sets MainActivity.font on the logo and
 * the three mode buttons, and gives each of the six buttons a click listener and a touch listener.
 * Clicks go to singleton listener objects that post GameEvents on the default EventBus, so the
 * fragment never navigates itself. The touch listeners only swap the artwork between pressed and
 * released states. They return false, which leaves the event unconsumed, so the click still fires
 * on release.
 */
package com.taltetor.memorygame

import android.app.Fragment
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class MainMenuFragment : Fragment() {

    /**
     * This is the root of the inflated layout, set and returned in onCreateView. Every
     * findViewById lookup runs against it, so those lookups must come after the inflate.
     */
    private lateinit var main_screen: ConstraintLayout
    private lateinit var preferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself. The cast assumes the layout's root is a ConstraintLayout.
        main_screen = inflater.inflate(R.layout.fragment_main, container, false) as ConstraintLayout
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        var logo = main_screen.findViewById(R.id.logo) as TextView
        logo.typeface = MainActivity.font
        // Vertical red-to-blue gradient drawn over the logo text
        var colors = intArrayOf(Color.RED, Color.BLUE)
        var positions = floatArrayOf(0f, 10f)
        // Converts 35dp to pixels for the gradient's end y, so the gradient keeps its size across
        // screen densities. For example, 35dp is 70px at density 2.0.
        var size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics)
        // CLAMP extends the edge colors past the gradient's start and end.
        var shader = LinearGradient(0f, 0f, 0f, size, colors,
                positions, Shader.TileMode.CLAMP)

        var paint = logo.paint
        // Putting the shader on the TextView's own Paint makes the glyphs draw with the gradient
        // instead of a flat color.
        paint.shader = shader

        var playButton = main_screen.findViewById(R.id.play_button) as Button
        playButton.typeface = MainActivity.font
        playButton.setTextColor(resources.getColor(R.color.dark_text))
        playButton.setOnClickListener(BasicLevelsClickListener)
        // Shows button_26 while pressed and button_03 on release or cancel. ACTION_CANCEL matters
        // because when a parent takes over the gesture no ACTION_UP arrives, and the pressed art
        // would otherwise stay.
        playButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(event!!.action == MotionEvent.ACTION_DOWN){
                    playButton.background = resources.getDrawable(R.mipmap.button_26)
                }
                if(event!!.action == MotionEvent.ACTION_UP){
                    playButton.background = resources.getDrawable(R.mipmap.button_03)
                }
                if(event!!.action == MotionEvent.ACTION_CANCEL){
                    playButton.background = resources.getDrawable(R.mipmap.button_03)
                }
                // Returning false leaves the event to the Button, which still calls
                // BasicLevelsClickListener on release.
                return false
            }

        })


        var twoPlayers= main_screen.findViewById(R.id.play_button_two_players) as Button
        twoPlayers.typeface = MainActivity.font
        twoPlayers.setTextColor(resources.getColor(R.color.dark_text))
        twoPlayers.setOnClickListener(TwoPlayersClickListener)
        // Uses the same pressed/released background swap as the play button.
        twoPlayers.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(event!!.action == MotionEvent.ACTION_DOWN){
                    twoPlayers.background = resources.getDrawable(R.mipmap.button_26)
                }
                if(event!!.action == MotionEvent.ACTION_UP){
                    twoPlayers.background = resources.getDrawable(R.mipmap.button_03)
                }
                if(event!!.action == MotionEvent.ACTION_CANCEL){
                    twoPlayers.background = resources.getDrawable(R.mipmap.button_03)
                }
                return false
            }

        })

        var arcadeMode = main_screen.findViewById(R.id.play_button_arcade) as Button
        arcadeMode.typeface = MainActivity.font
        arcadeMode.setTextColor(resources.getColor(R.color.dark_text))
        arcadeMode.setOnClickListener(ArcadeClickListener)
        arcadeMode.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(event!!.action == MotionEvent.ACTION_DOWN){
                    arcadeMode.background = resources.getDrawable(R.mipmap.button_26)
                }
                if(event!!.action == MotionEvent.ACTION_UP){
                    arcadeMode.background = resources.getDrawable(R.mipmap.button_03)
                }
                if(event!!.action == MotionEvent.ACTION_CANCEL){
                    arcadeMode.background = resources.getDrawable(R.mipmap.button_03)
                }
                return false
            }
        })

        // The three icons share singleton click listeners but each gets its own touch listener,
        // which holds that ImageView so it can swap the image.
        val settings = main_screen.findViewById(R.id.settings) as ImageView
        settings.setOnClickListener(SettingsClickListener)
        settings.setOnTouchListener(SettingsTouchListener(settings))
        val achievements= main_screen.findViewById(R.id.achievements) as ImageView
        achievements.setOnClickListener(AchievementsClickListener)
        achievements.setOnTouchListener(AchievementsTouchListener(achievements))
        val leaderboard = main_screen.findViewById(R.id.leadersboard) as ImageView
        leaderboard.setOnClickListener(LeaderboardClickListener)
        leaderboard.setOnTouchListener(LeaderboardTouchListener(leaderboard))
        return main_screen
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
