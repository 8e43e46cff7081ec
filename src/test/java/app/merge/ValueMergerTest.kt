package app.merge

import model.Mergeable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import value.ValuePair

class ValueMergerTest {
    private fun pair(first: Int, second: Int) = ValuePair(first, second)

    private fun assertPair(first: Int, second: Int, actual: ValuePair?) {
        assertEquals(first, actual!!.first)
        assertEquals(second, actual.second)
    }

    @Test
    fun mergeListAppliesItsRules() {
        // 0 yields on both sides; 2 yields to 5 on the first side only.
        assertPair(5, 3, ValueMerger.mergeList(listOf(pair(0, 0), pair(2, 3), pair(5, 0))))
        // 2 does not yield to 1, and 2 on the second side is a plain conflicting value.
        assertNull(ValueMerger.mergeList(listOf(pair(1, 3), pair(2, 3))))
        assertNull(ValueMerger.mergeList(listOf(pair(5, 2), pair(5, 3))))
        assertNull(ValueMerger.mergeList(emptyList()))
    }

    @Test
    fun mergeSetMergesTheValuePairs() {
        class Data(private val pair: ValuePair) : Mergeable {
            override fun getValuePair() = pair
        }
        assertPair(4, 7, ValueMerger.mergeSet(linkedSetOf(Data(pair(4, 0)), Data(pair(2, 7)))))
        assertNull(ValueMerger.mergeSet(emptySet<Data>()))
    }
}
