/*
 * Holds a preference centre's styling as mutable fields with defaults. One instance is filled from
 * the PC data and another by pcThemeConfig. UIPropertyBuilder then fills the first one's empty
 * colors and texts from the second, and the purpose list reads the result through PCDataObject.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/**
 * The preference centre's styling, parsed from the PC data and completed from the theme. The DS id
 * and timestamp texts stay hidden unless the data has dsIdDetails.
 */
class PCDataConfig {
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var showLineBreak: String? = null
    var lineBreakColor: String? = null
    var consentText: String? = null
    var sdkLevelOptOutShow: String? = null
    var useRTL = false
    var regionAriaLabel: String? = null
    var showOTLogo = false
    /**
     * Unlike the other flags this one is a string, and it starts as "false" rather than null.
     */
    var showDsIdDetails: String? = "false"
    var showDividerBar = false
    var itemTitleTextColor: String? = null

    /**
     * These texts start visible, and their colors stay null until the builder fills them.
     */
    var summaryTitleTextProperty = TextProperty()
    var summaryTitleDescriptionTextProperty = TextProperty()
    var purposeTitleTextProperty = TextProperty()
    var itemTitleTextProperty = TextProperty()
    var alwaysActiveLabelProperty = TextProperty()
    /**
     * From here on the texts start hidden.
     */
    var vendorSdkTitleTextProperty = TextProperty(View.GONE)
    var dsIdTitleTextProperty = TextProperty(View.GONE)
    var dsIdDescriptionTextProperty = TextProperty(View.GONE)
    var dsIdTextProperty = TextProperty(View.GONE)
    var timeStampTitleTextProperty = TextProperty(View.GONE)
    var timeStampTextProperty = TextProperty(View.GONE)
    var notYetConsentedTextProperty = TextProperty(View.GONE)

    var policyLinkProperty = LinkProperty()
    var vendorListLinkProperty = LinkProperty()
    var sdkListLinkProperty = LinkProperty()
    var copyButtonProperty = CopyButtonProperty()
    var logoProperty = LogoProperty()

    var acceptAllButtonProperty = ButtonProperty()
    var rejectAllButtonProperty = ButtonProperty()
    var confirmMyChoiceProperty = ButtonProperty()
    /**
     * Defaults to the icon, with its text button hidden.
     */
    var closeButtonProperty = CloseButtonProperty()
}
