/*
 * Shuffles the list in place, seeded from the clock by default, and returns that same list.
 */
package com.taltetor.memorygame

import java.util.Collections
import java.util.Random

fun <T> MutableList<T>.shuffled(seed: Long = System.currentTimeMillis()): MutableList<T> {
  Collections.shuffle(this, Random(seed))
  return this
}
