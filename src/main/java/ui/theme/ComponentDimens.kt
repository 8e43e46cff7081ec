/*
 * Holds fixed Compose dimension sets for the UI: padding steps, stroke and circle spacing in dp,
 * and plain integer height and width scales. The values are built once in the object and read
 * through its properties.
 */
package ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object ComponentDimens {

    val paddings = Paddings(
        xsmall = 4.dp,
        small = 8.dp,
        medium = 16.dp,
        large = 24.dp,
        xlarge = 32.dp,
        xxlarge = 64.dp
    )
    val spacing = Spacing(
        innerStrokeWidth = 20.dp,
        outerStrokeWidth = 24.dp,
        outerInnerDistance = 32.dp,
        radiusSpacingBetweenCircles = 64.dp
    )
    val sizes = ComponentSizes(
        height = SizeSet(32, 40, 48, 56, 64), width = SizeSet(40, 80, 120, 160, 200)
    )

    class Paddings(
        val xsmall: Dp,
        val small: Dp,
        val medium: Dp,
        val large: Dp,
        val xlarge: Dp,
        val xxlarge: Dp
    )

    @Suppress("MemberVisibilityCanBePrivate")
    class Spacing(
        val innerStrokeWidth: Dp,
        val outerStrokeWidth: Dp,
        val outerInnerDistance: Dp,
        val radiusSpacingBetweenCircles: Dp
    )

    /**
     * These are raw Ints with no unit, so each caller decides what they mean; ComponentStyle uses
     * them as font sizes.
     */
    class SizeSet(val tiny: Int, val small: Int, val medium: Int, val large: Int, val huge: Int)

    @Suppress("MemberVisibilityCanBePrivate")
    class ComponentSizes(val height: SizeSet, val width: SizeSet)
}
