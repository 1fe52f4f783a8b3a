/*
 * Drives MemoryBoard directly, acting as its listener and counting matches, mismatches and
 * finishes. Boards of four groups with two to four cards each check that a group matches only on
 * its last card, that turning a turned card returns -1, that a wrong card reports the cards turned
 * before it, and that finishing is reported once.
 */
package com.taltetor.memorygame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemoryBoardTest : MemoryBoard.BoardListener {
    /**
     * Each mismatch as a copy of the reported indexes with the wrong card, copied so later changes
     * to the passed list can't alter what was recorded.
     */
    private val mismatches = ArrayList<Pair<List<Int>, Int>>()
    private var matches = 0
    private var finished = 0

    override fun onMismatch(indexes: ArrayList<Int>, index: Int) {
        mismatches.add(ArrayList(indexes) to index)
    }

    override fun onMatch() {
        matches++
    }

    override fun onFinished() {
        finished++
    }

    /**
     * Four groups of groupSize cards, 4 * groupSize cards in all.
     */
    private fun board(groupSize: Int) = MemoryBoard(4 * groupSize, AnimalTheme(), groupSize).also { it.addListener(this) }

    /**
     * Card indexes grouped by the face dealt to them.
     */
    private fun groups(board: MemoryBoard) = board.getCardValues().let { faces -> faces.indices.groupBy { faces[it] }.values }

    @Test
    fun aGroupMatchesOnlyWhenAllOfItsCardsAreTurned() {
        for (size in 2..4) {
            val board = board(size)
            val groups = groups(board)
            assertEquals(List(4) { size }, groups.map { it.size })
            val group = groups.first()
            val before = matches
            group.dropLast(1).forEach { board.flipCard(it) }
            assertEquals(before, matches)
            // The last card of a group returns its face and brings one match.
            assertEquals(board.getCardValues()[group.last()], board.flipCard(group.last()))
            assertEquals(before + 1, matches)
            // A matched card can't be turned again and returns -1.
            assertEquals(-1, board.flipCard(group.first()))
        }
    }

    @Test
    fun aMismatchReportsTheTurnedCardsAndStartsAgain() {
        val board = board(3)
        val (first, second) = groups(board).toList()
        board.flipCard(first[0])
        // Turning the same card twice returns -1 the second time.
        assertEquals(-1, board.flipCard(first[0]))
        board.flipCard(first[1])
        board.flipCard(second[0])
        // A card of another group ends the attempt, reported once with the two turned cards and
        // the wrong one.
        assertEquals(listOf(first[0], first[1]) to second[0], mismatches.single())
        // After the mismatch the first card can be turned again, so it was turned back.
        assertNotEquals(-1, board.flipCard(first[0]))
    }

    @Test
    fun finishedIsReportedOnceWhenEveryGroupIsMatched() {
        val board = board(2)
        val groups = groups(board)
        groups.drop(1).flatten().forEach { board.flipCard(it) }
        // Finish is reported only by checkFinished after the last group matches; the repeat call
        // reports nothing more.
        board.checkFinished()
        assertEquals(0, finished)
        groups.first().forEach { board.flipCard(it) }
        board.checkFinished()
        board.checkFinished()
        assertEquals(1, finished)
    }
}
