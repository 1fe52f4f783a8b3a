/*
 * Deals a board of size cards, with groupSize copies of each of size/groupSize slots, and maps the
 * shuffled slots onto shuffled theme pictures. flipCard tracks the open cards of the current group
 * and reports matches and mismatches to listeners. checkFinished reports a cleared board and then
 * reshuffles it through reset.
 */
package com.taltetor.memorygame

import org.greenrobot.eventbus.EventBus

class MemoryBoard(private val size: Int, private val theme: CardTheme, private val groupSize:Int) {
  private var cardValues: MutableList<Int>
  private var cardIndexes: MutableList<Int>
  private var listeners: ArrayList<BoardListener>? = ArrayList()
  private val flippedIndexes = ArrayList<Int>()
  private var flippedCount = 0
  val backImage = R.mipmap.rewers

  init {
    cardIndexes = shuffleIndexes()
    cardValues = shuffleValues()
    EventBus.getDefault().post(GameEvents.BoardReadyEvent())
  }

  private fun shuffleValues() = theme.getImageIds().shuffled()

  private fun shuffleIndexes(): MutableList<Int> {
    val indexes = ArrayList<Int>()
    // With size 6 and groupSize 2 this gives [0,0,1,1,2,2] before the shuffle. size /
    // groupSize must not exceed the theme's image count.
    for (i in 0 until size/ groupSize) {
      for(x in 0 until groupSize) {
        indexes.add(i)
      }
    }
    return indexes.shuffled()
  }

  fun getCardValues(): IntArray {
    // Position i shows cardValues[cardIndexes[i]]. Call this only while no card is matched, such
    // as right after construction or reset, because matched cards hold -1.
    return IntArray(size) { i -> cardValues[cardIndexes[i]] }
  }

  // An index of -1 marks a card that has already been matched
  fun flipCard(i: Int): Int {
    // A matched or already open card returns -1 and changes nothing.
    if(cardIndexes[i] == -1 || flippedIndexes.contains(i)) return -1

    if(flippedIndexes.isEmpty()) {
      flippedIndexes.add(i)
      flippedCount++
      return cardValues[cardIndexes[i]]
    } else if (cardValues[cardIndexes[i]] == cardValues[cardIndexes[flippedIndexes.first()]]){
      // The slot is read before it is overwritten with -1, so the returned picture is still the
      // flipped card's.
      val returnValue = cardIndexes[i]
      flippedCount++

      if (flippedCount >= groupSize) {
        cardIndexes[i] = -1
        for(idx in flippedIndexes) {
          cardIndexes[idx] = -1
        }
        flippedIndexes.clear()
        flippedCount = 0
        for(l in listeners!!)
          l.onMatch()
      } else
        flippedIndexes.add(i)

      return cardValues[returnValue]
    } else {
      // Listeners get the open indexes before the list is cleared, so they must read them during
      // the call. The mismatched card's picture is still returned for display.
      for(l in listeners!!)
        l.onMismatch(flippedIndexes, i)
      flippedCount = 0
      flippedIndexes.clear()
      return cardValues[cardIndexes[i]]
    }
  }

  fun reset() {
    cardValues = shuffleValues()
    cardIndexes = shuffleIndexes()
    flippedIndexes.clear()
    flippedCount = 0
  }

  fun checkFinished() {
    // The board is finished only when every position holds -1.
    if(cardIndexes.filter { it != -1 }.isNotEmpty())
      return
    for(l in listeners!!)
      l.onFinished()
    reset()
  }

  interface BoardListener {
    fun onMismatch(indexes: ArrayList<Int>, index: Int)

    fun onMatch()
    fun onFinished()
  }

  fun addListener(listener: BoardListener){
    listeners?.add(listener)
  }
}
