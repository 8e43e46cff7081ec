/*
 * Checks the equality contract of PreferredChildSize: holders built from equal Rect and Size
 * values are equal and hash alike, and one differing field makes them unequal.
 */
package app.merge

import android.graphics.Rect
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferredChildSizeTest {
    @Test
    fun equalOnlyWhenAllThreeFieldsAreEqual() {
        fun holder(original: Size) = PreferredChildSize(Rect(0, 0, 40, 30), Size(4, 3), original)
        assertEquals(holder(Size(8, 6)), holder(Size(8, 6)))
        assertEquals(holder(Size(8, 6)).hashCode(), holder(Size(8, 6)).hashCode())
        // Only the third Size differs, with width and height swapped, and Size compares width and
        // height separately, so 8x6 is not 6x8.
        assertNotEquals(holder(Size(8, 6)), holder(Size(6, 8)))
    }
}
