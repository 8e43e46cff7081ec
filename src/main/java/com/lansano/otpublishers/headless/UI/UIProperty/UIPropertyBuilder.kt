/*
 * Fills the parsed styling in place, field by field, from a theme instance of the same class.
 * Values the data supplies always win, and only the gaps take theme values.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Completes the parsed preference-centre styling with the theme: every color or text the data
 * left empty takes the theme's. The banner state needs no merging: the views apply its underlining.
 */
object UIPropertyBuilder {
    /**
     * Mutates and returns pc itself and leaves theme untouched. Fields not listed here, such as
     * fonts, borders and visibility, keep whatever pc already had.
     */
    @JvmStatic
    fun buildPCProperties(theme: PCDataConfig, pc: PCDataConfig, banner: BannerState): PCDataConfig {
        pc.backgroundColor = pick(pc.backgroundColor, theme.backgroundColor)
        pc.toggleActiveColor = pick(pc.toggleActiveColor, theme.toggleActiveColor)
        pc.toggleInactiveColor = pick(pc.toggleInactiveColor, theme.toggleInactiveColor)
        pc.itemTitleTextColor = pick(pc.itemTitleTextColor, theme.itemTitleTextColor)
        // All eleven texts fall back to the theme's item title color, not to their own theme
        // counterparts. For example, an empty summary title color takes
        // theme.itemTitleTextProperty.textColor.
        val textColor = theme.itemTitleTextProperty.textColor
        for (text in listOf(
            pc.summaryTitleTextProperty, pc.summaryTitleDescriptionTextProperty,
            pc.purposeTitleTextProperty, pc.itemTitleTextProperty, pc.vendorSdkTitleTextProperty,
            pc.dsIdTitleTextProperty, pc.dsIdDescriptionTextProperty, pc.dsIdTextProperty,
            pc.timeStampTitleTextProperty, pc.timeStampTextProperty, pc.notYetConsentedTextProperty
        )) text.textColor = pick(text.textColor, textColor)
        // The three links share the theme's policy link color as their fallback.
        val linkColor = theme.policyLinkProperty.linkTextProperty.textColor
        for (link in listOf(pc.policyLinkProperty, pc.vendorListLinkProperty, pc.sdkListLinkProperty))
            link.linkTextProperty.textColor = pick(link.linkTextProperty.textColor, linkColor)
        pc.alwaysActiveLabelProperty.text = pick(pc.alwaysActiveLabelProperty.text, theme.alwaysActiveLabelProperty.text)
        pc.alwaysActiveLabelProperty.textColor = pick(pc.alwaysActiveLabelProperty.textColor, theme.alwaysActiveLabelProperty.textColor)
        // Each button falls back to its own theme button, so accept pairs with accept, reject with
        // reject and confirm with confirm.
        for ((button, themed) in listOf(
            pc.acceptAllButtonProperty to theme.acceptAllButtonProperty,
            pc.rejectAllButtonProperty to theme.rejectAllButtonProperty,
            pc.confirmMyChoiceProperty to theme.confirmMyChoiceProperty
        )) {
            button.text = pick(button.text, themed.text)
            button.textColor = pick(button.textColor, themed.textColor)
            button.backgroundColor = pick(button.backgroundColor, themed.backgroundColor)
        }
        val close = pc.closeButtonProperty
        close.closeIconProperty.color = pick(close.closeIconProperty.color, theme.closeButtonProperty.closeIconProperty.color)
        close.buttonProperty.textColor = pick(close.buttonProperty.textColor, theme.closeButtonProperty.buttonProperty.textColor)
        return pc
    }

    /**
     * Null and empty both count as missing: pick("", "#FFFFFF") gives "#FFFFFF", while
     * pick("#000000", x) keeps "#000000". If the fallback is also missing, the value stays null.
     */
    private fun pick(value: String?, fallback: String?): String? = if (value.isNullOrEmpty()) fallback else value
}
