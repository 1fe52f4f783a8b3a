/*
 * Wires two image buttons under a root view, the ones with ids back and reveal, to caller-supplied
 * styles. Each button shows its normal drawable, switches to the pressed drawable while a finger
 * is down, and runs its callback on click.
 */
package com.taltetor.memorygame

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView

object ButtonBinder {

	/**
	 * Pairs the two drawables a button switches between with the action run when it is clicked.
	 */
	class ButtonStyle(val normal: Drawable, val pressed: Drawable, val callback: () -> Unit)

	fun bind(rootView: ViewGroup, left: ButtonStyle, right: ButtonStyle) {
		rootView.findViewById<ImageView>(R.id.back).let {
			it.setImageDrawable(left.normal)
			it.setOnClickListener{ left.callback() }
			it.setOnTouchListener { _, motionEvent ->
				if (motionEvent.action == MotionEvent.ACTION_DOWN)
					it.setImageDrawable(left.pressed)
				if (motionEvent.action == MotionEvent.ACTION_UP)
					it.setImageDrawable(left.normal)
				if (motionEvent.action == MotionEvent.ACTION_CANCEL)
					it.setImageDrawable(left.normal)
				// Returning false leaves the touch unconsumed, so the view still handles it and
				// the click listener fires; ACTION_CANCEL restores the normal image when the
				// gesture is interrupted.
				false
			}
		}

		/**
		 * Same wiring as the back button, using the right style.
		 */
		rootView.findViewById<ImageView>(R.id.reveal).let {
			it.setImageDrawable(right.normal)
			it.setOnClickListener{ right.callback() }
			it.setOnTouchListener { _, motionEvent ->
				if (motionEvent.action == MotionEvent.ACTION_DOWN)
					it.setImageDrawable(right.pressed)
				if (motionEvent.action == MotionEvent.ACTION_UP)
					it.setImageDrawable(right.normal)
				if (motionEvent.action == MotionEvent.ACTION_CANCEL)
					it.setImageDrawable(right.normal)
				false
			}
		}
	}

}
