/*
 * Supplies the animal picture set for cards as a CardTheme, as a list of 17 mipmap image ids.
 */
package com.taltetor.memorygame

class AnimalTheme : CardTheme {

	override fun getImageIds(): ArrayList<Int> {
		// A new list is built on each call, so a caller can shuffle or trim it without changing
		// later results.
		val cards = ArrayList<Int>()
		cards.add(R.mipmap.bee)
		cards.add(R.mipmap.butterfly)
		cards.add(R.mipmap.cat)
		cards.add(R.mipmap.chick)
		cards.add(R.mipmap.crab)
		cards.add(R.mipmap.dog)
		cards.add(R.mipmap.elephant)
		cards.add(R.mipmap.fish)
		cards.add(R.mipmap.fox)
		cards.add(R.mipmap.hedgehog)
		cards.add(R.mipmap.hippo)
		cards.add(R.mipmap.koala)
		cards.add(R.mipmap.penguin)
		cards.add(R.mipmap.pig)
		cards.add(R.mipmap.turtle)
		cards.add(R.mipmap.whale)
		cards.add(R.mipmap.zebra)
		return cards
	}

}
