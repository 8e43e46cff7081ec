package ui.theme

import androidx.compose.ui.text.font.FontFamily

internal object ComponentStyle {

    /**
     * Text sizes reuse SizeSet, so they are plain Ints from 12 to 20 with the unit left to
     * callers.
     */
    val styleConfig = StyleConfig(
        size = ComponentDimens.SizeSet(
            tiny = 12, small = 14, medium = 16, large = 18, huge = 20
        ),
        family = FontFamily.Default
    )

    /**
     * Styling configuration helper class
     *
     * @param size representing size
     * @param family representing font families
     */
    class StyleConfig(val size: ComponentDimens.SizeSet, val family: FontFamily)
}
