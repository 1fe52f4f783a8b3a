/*
 * Checks the shared empty list and the list builders against java.util lists, then when
 * toObjectArray hands an array on as it is: only when reuse is allowed and the array is already a
 * plain Object array.
 */
package app.collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CollectionsTest {

    @Test
    fun listsShareTheEmptyOneAndCopyTheRest() {
        // Identity, not equality: both calls must return the very same instance.
        assertSame(emptyList<Int>(), listOf<Int>())
        assertEquals(java.util.Arrays.asList(1, 2), listOf(1, 2))
        assertEquals(java.util.ArrayList(java.util.Arrays.asList("a", "b")), arrayListOf("a", "b"))
        assertEquals(1, arrayListOf(1, 2).first())
        assertEquals(2, arrayListOf(1, 2).last())
        assertThrows(NoSuchElementException::class.java) { emptyList<Int>().first() }
        assertThrows(NoSuchElementException::class.java) { emptyList<Int>().last() }
    }

    @Test
    fun objectArraysAreReusedOnlyWhenAllowedAndAlreadyPlain() {
        val plain = arrayOf<Any?>(1, 2)
        assertSame(plain, plain.toObjectArray(true))
        assertNotSame(plain, plain.toObjectArray(false))
        val strings = arrayOf("a")
        // A String array can't be handed on even with true, so the result is a fresh array whose
        // runtime class is Object[].
        assertEquals(Array<Any?>::class.java, strings.toObjectArray(true).javaClass)
    }
}
