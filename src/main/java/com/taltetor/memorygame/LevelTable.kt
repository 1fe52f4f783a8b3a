/*
 * Holds the fixed table of levels, each giving a card count, a target move count and a group size,
 * and turns moves into a star rating.
 */
package com.taltetor.memorygame

object LevelTable {

  /**
   * groupSize is 2 wherever it is omitted.
   */
  class LevelConfig(val cardCount: Int, val optimalMoves: Int, val groupSize: Int = 2)

  /**
   * There are 46 levels. Every cardCount here divides evenly by its groupSize, and the most groups
   * any level needs is 17, at 34 cards in pairs. Later entries with the same cardCount lower
   * optimalMoves.
   */
  val levels = arrayListOf(
          LevelConfig(4, 8),
          LevelConfig(6, 12),
          LevelConfig(8, 16),
          LevelConfig(10, 20),
          LevelConfig(12, 20),

          LevelConfig(14, 24),
          LevelConfig(16, 24),
          LevelConfig(16, 22),
          LevelConfig(18, 30),
          LevelConfig(18, 28),

          LevelConfig(20, 32),
          LevelConfig(20, 30),
          LevelConfig(12, 30, 3),
          LevelConfig(12, 28, 3),
          LevelConfig(15, 36, 3),

          LevelConfig(15, 32, 3),
          LevelConfig(18, 36, 3),
          LevelConfig(21, 40, 3),
          LevelConfig(22, 40),
          LevelConfig(22, 38),

          LevelConfig(24, 42),
          LevelConfig(24, 40),
          LevelConfig(24, 44, 3),
          LevelConfig(24, 42, 3),
          LevelConfig(26, 48),

          LevelConfig(28, 50),
          LevelConfig(30, 54, 3),
          LevelConfig(32, 54),
          LevelConfig(34, 58),
          LevelConfig(36, 58, 3),

          LevelConfig(36, 56, 3),
          LevelConfig(36, 55, 3),
          LevelConfig(36, 54, 3),
          LevelConfig(36, 52, 3),
          LevelConfig(36, 52, 3),

          LevelConfig(32, 54, 4),
          LevelConfig(32, 50, 4),
          LevelConfig(36, 58, 4),
          LevelConfig(36, 56, 4),
          LevelConfig(36, 52, 4),

          LevelConfig(39, 57, 3),
          LevelConfig(39, 54, 3),
          LevelConfig(39, 52, 3),
          LevelConfig(40, 59, 4),
          LevelConfig(40, 55, 4),

          LevelConfig(40, 54, 4)
  )

  /**
   * With optimalMoves 20: 0 moves gives 0 stars, up to 20 gives 3, up to 26 (20 × 1.3) gives 2,
   * and 27 or more gives 1.
   */
  fun calculateStars(moves: Int, optimalMoves: Int): Int {
    return if (moves == 0) {
      0
    } else if (moves <= optimalMoves) {
      3
    } else if (moves <= optimalMoves * 1.3) {
      2
    } else
      1
  }
}
