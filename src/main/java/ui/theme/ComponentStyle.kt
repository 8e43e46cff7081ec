package ui.theme

import T1.h_2

internal object ComponentStyle {

    /**
     * Text sizes reuse SizeSet, so they are plain Ints from 12 to 20 with the unit left to
     * callers.
     */
    val styleConfig = StyleConfig(
        size = ComponentDimens.SizeSet(
            tiny = 12, small = 14, medium = 16, large = 18, huge = 20
        ),
        family = h_2.b.b()
    )

    /**
     * Styling configuration helper class
     *
     * @param size representing size
     * @param family representing font families
     */
    class StyleConfig(val size: ComponentDimens.SizeSet, val family: h_2)
}
