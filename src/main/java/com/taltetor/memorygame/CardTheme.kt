/*
 * Defines the card theme contract as a list of image resource ids, with theme type names and a
 * bitmap scaling helper.
 */
package com.taltetor.memorygame

import android.graphics.Bitmap

interface CardTheme {

	fun getImageIds(): ArrayList<Int>

	companion object ThemeHelper {
		enum class ThemeType{
			ANIMALS,
			LADYBUGS,
			FLAGS,
			FRUITS
		}

		fun scaleToWidth(source: Bitmap, width: Int): Bitmap {
			// Keeps the aspect ratio: a 200x100 source at width 50 gives factor 0.25 and height
			// 25, truncated by toInt.
			val scaleFactor = width.toFloat() / source.width
			val height = (source.height * scaleFactor).toInt()
			return Bitmap.createScaledBitmap(source, width, height, true)
		}
	}

}
