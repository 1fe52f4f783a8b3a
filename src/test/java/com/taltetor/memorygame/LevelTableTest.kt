/*
 * Pins calculateStars against an optimum of 20: zero moves give no stars, 20 give three, 26 two
 * and 27 one.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Test

class LevelTableTest {

    @Test
    fun starsFallWithMovesPastTheOptimum() {
        assertEquals(0, LevelTable.calculateStars(0, 20))
        assertEquals(3, LevelTable.calculateStars(20, 20))
        assertEquals(2, LevelTable.calculateStars(26, 20))
        assertEquals(1, LevelTable.calculateStars(27, 20))
    }
}
