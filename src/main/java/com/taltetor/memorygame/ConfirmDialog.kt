/*
 * Shows a modal yes/no dialog with a custom layout over an activity. show builds a non-cancelable
 * AlertDialog, inflates confirm_dialog, sets its text in the app font, and wires the negate and
 * confirm images. Each image dismisses the dialog and then runs its matching callback, and it
 * shows a pressed drawable while touched. On every dismissal, hideSystemUi reapplies full-screen
 * flags to the activity's decor view.
 */
package com.taltetor.memorygame

import android.app.Activity
import android.os.Build
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

object ConfirmDialog {

	/**
	 * Holds the dialog from the latest show call. It is null before the first call and is replaced
	 * on each call.
	 */
	var alertDialog: AlertDialog? = null
		private set

	fun show(activity: Activity, txt: String = activity.resources.getString(R.string.confirm),
	         positive: () -> Unit = {}, negative: () -> Unit = {}) {
		// Because the dialog is not cancelable, back presses and taps outside it do nothing, so
		// only the two images can close it.
		alertDialog = AlertDialog.Builder(activity).setCancelable(false)
				.setOnDismissListener { hideSystemUi(activity) }.create()
		alertDialog!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
		val inflater = LayoutInflater.from(activity)
		// The transparent decor background leaves only the inflated layout's own artwork visible.
		alertDialog!!.window.decorView.setBackgroundResource(android.R.color.transparent)
		// The layout is inflated with no parent because setView attaches it later.
		val layout = inflater.inflate(R.layout.confirm_dialog, null)
		val confirmText = layout.findViewById<TextView>(R.id.confirm_text)
		confirmText.typeface = MainActivity.font
		confirmText.text = txt

		layout.findViewById<ImageView>(R.id.negate).let {v->
			v.setOnClickListener { alertDialog!!.dismiss(); negative() }
			v.setOnTouchListener { _, motionEvent ->
				if (motionEvent.action == MotionEvent.ACTION_DOWN)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_negate_pressed))
				if (motionEvent.action == MotionEvent.ACTION_UP)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_negate))
				if (motionEvent.action == MotionEvent.ACTION_CANCEL)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_negate))
				false
			}
		}

		layout.findViewById<ImageView>(R.id.confirm).let {v->
			v.setOnClickListener { alertDialog!!.dismiss(); positive() }
			v.setOnTouchListener { _, motionEvent ->
				if (motionEvent.action == MotionEvent.ACTION_DOWN)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_confirm_pressed))
				if (motionEvent.action == MotionEvent.ACTION_UP)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_confirm))
				if (motionEvent.action == MotionEvent.ACTION_CANCEL)
					v.setImageDrawable(activity.resources.getDrawable(R.mipmap.button_confirm))
				false
			}
		}

		alertDialog!!.setView(layout)
		alertDialog!!.show()
	}

	private fun hideSystemUi(activity: Activity) {
		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KITKAT on, so older versions get the
		// same flags without it.
		val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		else View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
		activity.window.decorView.systemUiVisibility = uiOptions
	}

}
