/*
 * Checks that the project's CornerSize built from ComponentDimens.paddings.small is a Compose
 * CornerSize.
 */
package ui.shape

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import ui.theme.ComponentDimens

class CornerSizeTest {
    @Test
    fun cornerSizeGivesDpInPixelsForDensity() {
        val corner: androidx.compose.foundation.shape.CornerSize = CornerSize(ComponentDimens.paddings.small)
        // The shape size is ignored: 8 dp × 2.5 density = 20 px, and with Size.Zero at density 1
        // the result is 8 px.
        assertEquals(20f, corner.toPx(Size(100f, 50f), Density(2.5f)), 0f)
        assertEquals(8f, corner.toPx(Size.Zero, Density(1f)), 0f)
        assertEquals(CornerSize(8.dp), corner)
    }
}
