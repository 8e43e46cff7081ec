package ui.shape

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density

/**
 * A corner size that resolves to pixels for a shape of the given size and density.
 */
internal interface CornerSizeBase {
    fun toPx(shapeSize: Size, density: Density): Float
}
