/*
 * A corner size fixed in dp regardless of the shape's size, with value equality so equal sizes
 * compare and hash alike.
 */
package ui.shape

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class CornerSize(private val size: Dp) : androidx.compose.foundation.shape.CornerSize {
    /**
     * The result depends only on density, not on the shape's size.
     */
    override fun toPx(shapeSize: Size, density: Density): Float = with(density) { size.toPx() }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CornerSize) {
            return false
        }
        return size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String {
        return "CornerSize(size = ${size.value}.dp)"
    }
}
