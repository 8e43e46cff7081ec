/*
 * Shows a consent preference center in a bottom sheet. onCreateView inflates the layout and reads
 * the stored preference-center JSON from shared preferences, going through a profile-scoped
 * wrapper when multi-profile mode is on. It parses the JSON's pcUIData section into a PCDataConfig
 * and merges that with theme and banner state. applyUiConfig then styles each view, orders the
 * footer buttons, loads the logo and binds the purpose-group list. Save and close controls report
 * through closeWithAction, which dismisses the sheet and forwards the action to an optional
 * listener; views are lateinit, so styling and refreshPurposeGroups need onCreateView to have
 * bound them first.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import viewcompat.TextViewExtensions
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.EventTracker
import com.lansano.otpublishers.headless.Internal.Event.TrackingEvent
import com.lansano.otpublishers.headless.Internal.Helper.DebugUtils
import com.lansano.otpublishers.headless.Internal.Helper.DeviceUtils
import com.lansano.otpublishers.headless.Internal.Helper.LogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.ProfileUtils
import com.lansano.otpublishers.headless.Internal.Helper.SecurePreferences
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.Helper.TextViewUtils
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.PreferenceActionListener
import com.lansano.otpublishers.headless.UI.UIProperty.BannerState
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseIconProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCDataConfig
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyBuilder
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyFactory
import com.lansano.otpublishers.headless.UI.adapter.PurposeGroupsListener
import com.lansano.otpublishers.headless.UI.extensions.ImageExtensions
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.UI.fragment.VendorsListFragment
import com.lansano.otpublishers.headless.UI.mobiledatautils.LinkClickSpan
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.PCDataParser
import com.lansano.otpublishers.headless.cmp.ui.FooterTextUtils
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDataObject
import org.json.JSONArray
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.TreeMap

/**
 * Acts as the click listener for every tappable control, as the PreferenceActionListener handed to
 * the SDK list fragment, and as the PurposeGroupsListener handed to PCAdapter, whose
 * refreshPurposeGroups callback rebinds the list from storage.
 */
class PreferenceCenterFragment : BottomSheetDialogFragment(), View.OnClickListener, PreferenceActionListener, PurposeGroupsListener {

    /**
     * When non-null, closeWithAction hands each close action to it and returns before any close
     * tracking event is fired, so a host that sets it takes over the post-close handling.
     */
    var listener: PreferenceActionListener? = null

    lateinit var primaryButtonLayout: LinearLayout
    lateinit var secondaryButtonLayout: LinearLayout

    /**
     * Either supplied by the host or created in onCreate from the application context while still
     * null; most methods dereference it with !!, so it has to exist before onCreateView runs.
     */
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    var otConfig: OTConfiguration? = null
    var sdkListFragment: SdkListFragment? = null
    /**
     * Passed to every UIHelper.fireEvent call here and to the adapter and child fragments;
     * onDestroy sets it to null.
     */
    var eventTracker: EventTracker? = EventTracker()
    var uiHelper: UIHelper? = null

    /**
     * Holds the merged configuration produced at the end of onCreateView; applyUiConfig does
     * nothing while it is null, and onDialogShow dereferences it for the dialog title.
     */
    var pcDataConfig: PCDataConfig? = null

    lateinit var purposeTitle: TextView
    lateinit var pcLogo: ImageView

    lateinit var dsIdText: TextView
    lateinit var dsIdTitle: TextView
    lateinit var acceptAllButton: Button
    lateinit var rejectAllButton: Button
    lateinit var policyLink: TextView

    lateinit var closeIcon: ImageView
    lateinit var closeText: TextView
    lateinit var closeTextButton: Button
    lateinit var vendorListLink: TextView
    lateinit var sdkListLink: TextView
    lateinit var vendorSdkTitle: TextView
    lateinit var copyButton: ImageView

    lateinit var dsIdDescription: TextView
    lateinit var summaryTitle: TextView
    lateinit var summaryDescription: TextView
    lateinit var confirmChoicesButton: Button

    lateinit var firstDivider: View
    lateinit var secondDivider: View
    lateinit var thirdDivider: View
    lateinit var fourthDivider: View
    lateinit var fifthDivider: View
    lateinit var sixthDivider: View
    lateinit var seventhDivider: View
    lateinit var eighthDivider: View

    lateinit var timeStampTitle: TextView
    lateinit var timeStampText: TextView

    /**
     * Banner state from the data provider; null means links are underlined, otherwise its
     * underlineLinks flag decides for both the policy link and the close link.
     */
    var banner: BannerState? = null

    lateinit var purposeTabs: RecyclerView
    lateinit var pcRootLayout: RelativeLayout
    lateinit var pcDataObject: PCDataObject
    /**
     * Theme mode from UIHelper.getThemeMode, passed to PCDataParser and to every resolveColor call
     * so each colour can be taken from its plain key or its Dark key.
     */
    var uiMode = 0
    /**
     * Starts as an empty object; onCreateView replaces it with the stored preference-center JSON,
     * and applyUiConfig copies it onto PCAdapter before attaching the adapter.
     */
    var pcResponseData = JSONObject()
    lateinit var footerText: TextView

    var viewContext: Context? = null

    /**
     * Set when the dialog is first shown; onConfigurationChanged passes it back to UIHelper so the
     * sheet layout is redone after rotation or resize.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Created in onCreateView; its dataProvider supplies the theme config and the banner state
     * that are merged into pcDataConfig.
     */
    var dataRepository: UIPropertyFactory? = null

    companion object {
        const val UNSET_FLAG = 0
    }

    /**
     * Reloads the groups from the same preference file that applyUiConfig reads, and rebinds the
     * whole list, so it shows exactly the stored groups. A missing or empty stored string gives an
     * empty list.
     */
    override fun refreshPurposeGroups() {
        // Does nothing until applyUiConfig has attached an adapter, and the cast assumes that
        // adapter is a PCAdapter.
        if (purposeTabs.adapter != null) {
            (purposeTabs.adapter as PCAdapter).apply {
                // With profiles enabled the same CMP_Prefs file is wrapped in ProfilePreferences
                // keyed by the stored OT_ACTIVE_PROFILE_ID, so each profile reads its own stored
                // groups.
                var sharedPreferences: SharedPreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference" + "CMP_Prefs",
                    Context.MODE_PRIVATE
                )
                if (ProfileUtils.isEnabled(context)) {
                    sharedPreferences = ProfilePreferences(
                        context, sharedPreferences,
                        sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    )
                }

                // The stored consent maps are only parsed here
                val savedConsentJsonString: String? =
                    sharedPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
                val savedLIConsentJsonString: String? =
                    sharedPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
                if (!savedConsentJsonString.isNullOrEmpty()) {
                    JSONObject(savedConsentJsonString)
                }
                if (!savedLIConsentJsonString.isNullOrEmpty()) {
                    JSONObject(savedLIConsentJsonString)
                }
                // A malformed stored string makes JSONArray throw JSONException, which propagates
                // out of this callback.
                var pcGroupsArray = JSONArray()
                val groupsJsonString: String? =
                    sharedPreferences.getString("OT_CMP_PC_GROUPS", "")
                if (null != groupsJsonString && groupsJsonString.isNotEmpty()) {
                    pcGroupsArray = JSONArray(groupsJsonString)
                }
                // Replacing the whole array and calling notifyDataSetChanged redraws every row,
                // since no per-item change is tracked here.
                groups = pcGroupsArray
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs from the show listener installed in onCreateDialog; the !! on pcDataConfig throws if
     * onCreateView skipped its parsing branch.
     */
    fun onDialogShow(d: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment.onCreateDialog returns a
        // BottomSheetDialog.
        bottomSheetDialog = d as BottomSheetDialog

        // The sheet layout is adjusted only when MobileDataUtils reports a valid state for this
        // tag.
        if (MobileDataUtils.isValidState(activity, "OT_PConCreateDialog")) {
            UIHelper.setBottomSheetLayout(requireActivity(), bottomSheetDialog)
        }
        bottomSheetDialog!!.apply {
            // Disabling cancel and outside-touch dismissal leaves the key listener and the close
            // controls as the only exits, so each exit passes through closeWithAction and its
            // tracking.
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            setTitle(pcDataConfig!!.regionAriaLabel)
            setOnKeyListener { dialog, keyCode, event ->
                onDialogKey(dialog, keyCode, event)
            }
        }
    }

    /**
     * Acts only on the release of Back, so the press and release do not both close the sheet;
     * returning true consumes it and stops the dialog's own back handling, while other keys return
     * false for default processing.
     */
    fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            UIHelper.fireEvent(TrackingEvent(6), this.eventTracker)
            closeWithAction(2, true)
            return true
        }
        return false
    }

    /**
     * Dismisses first, then either forwards action to listener and stops, or, with no listener and
     * shouldMoveForward true, fires a type-17 event tagged Preference Center - Close. Closing
     * passes (2, true) and saving passes (1, false), so a save with no listener fires nothing more
     * here, onClick having already fired its own type-17 event.
     */
    fun closeWithAction(action: Int, shouldMoveForward: Boolean) {
        dismiss()
        listener?.let {
            it.onPreferenceAction(action)
            return
        }
        if (shouldMoveForward) {
            val closeEvent = TrackingEvent(17)
            closeEvent.interactionType = "Preference Center - Close"
            UIHelper.fireEvent(closeEvent, this.eventTracker)
        }
    }

    /**
     * Receives actions from the SDK list fragment; action 1 is treated as a completed save and
     * closes without firing a second close event.
     */
    override fun onPreferenceAction(action: Int) {
        if (action == 1)
            closeWithAction(action, false)
        if (action == 3) {
            val vendorsListFragment = VendorsListFragment.newInstance(this.eventTracker, otConfig)!!
            vendorsListFragment.otPublishersHeadlessSDK = otPublishersHeadlessSDK!!
        }
    }

    /**
     * Applies text, visibility, colour and size from the property, then font and background
     * through UIHelper. Colour is set only for a non-empty value, and Color.parseColor throws
     * IllegalArgumentException on an unparsable one. Size goes to TextView.textSize, which is in
     * sp, so 14 gives 14sp; a non-numeric size throws NumberFormatException.
     */
    fun styleButton(buttonTextView: Button, buttonProperty: ButtonProperty) {
        buttonTextView.apply {
            text = buttonProperty.buttonText()
            visibility = buttonProperty.buttonVisibility()
            if (!buttonProperty.buttonTextColor().isNullOrEmpty())
                setTextColor(Color.parseColor(buttonProperty.buttonTextColor()))

            buttonProperty.fontProperty.fontSize.let {
                if (!StringUtils.isNullOrEmpty(it))
                    // The 16f fallback applies only if the size is null at this point.
                    textSize = it?.toFloat() ?: 16f
            }
        }

        UIHelper.setButtonFont(buttonTextView, buttonProperty.fontProperty, otConfig)

        UIHelper.setButtonBackground(
            requireContext(),
            buttonTextView,
            buttonProperty,
            buttonProperty.backgroundColor,
            buttonProperty.borderColor
        )
    }

    /**
     * Visibility is always applied, but text, colour, alignment, size and font only when VISIBLE,
     * so a hidden view keeps whatever it showed before; the size fallback here is 12f rather than
     * the 16f buttons use.
     */
    fun styleText(view: TextView, textProperty: TextProperty) {

        view.apply {
            visibility = textProperty.visibility

            if (textProperty.visibility == View.VISIBLE) {

                UIHelper.setText(requireContext(), this, textProperty.text)

                if (!textProperty.textColor.isNullOrEmpty())
                    setTextColor(Color.parseColor(textProperty.textColor))

                UIHelper.setTextAlignment(view, textProperty.textAlignment)

                if (!StringUtils.isNullOrEmpty(textProperty.fontProperty.fontSize)) {
                    textSize = textProperty.fontProperty.fontSize?.toFloat() ?: 12f
                }

                UIHelper.setTextFont(view, textProperty.fontProperty, otConfig)
            }
        }
    }

    /**
     * Picks the property by comparing view against the bound fields, so only the five dsId and
     * timestamp views get styled; any other view only triggers the copy button update at the end.
     */
    fun applyDsTextStyle(pcDataConfig: PCDataConfig, view: TextView) {

        when (view) {
            dsIdTitle -> {
                pcDataConfig.dsIdTitleTextProperty.let { styleText(view, it) }
            }
            dsIdDescription -> {
                pcDataConfig.dsIdDescriptionTextProperty.let { styleText(view, it) }
            }
            dsIdText -> {
                pcDataConfig.dsIdTextProperty.let {
                    styleText(view, it)
                    // Runs after styleText, so the configured text is replaced by the SDK's
                    // current active profile value while the colour, size and font stay.
                    dsIdText.text = otPublishersHeadlessSDK!!.currentActiveProfile
                }
            }
            timeStampTitle -> {
                pcDataConfig.timeStampTitleTextProperty.let { styleText(view, it) }
            }
            timeStampText -> {
                pcDataConfig.timeStampTextProperty.let { styleText(view, it) }
            }
        }
        // Set on every call whichever view matched, so each of the five calls from applyUiConfig
        // refreshes the copy button's description.
        copyButton.contentDescription = pcDataConfig.copyButtonProperty.contentDescription()
    }

    /**
     * Called once at the end of onCreateView, after pcDataConfig, pcDataObject and banner have
     * been set, and does nothing if pcDataConfig is null. Inside apply, unqualified names such as
     * backgroundColor, closeButtonProperty and showDsIdDetails are read from the config, and this
     * refers to the config.
     */
    fun applyUiConfig() {
        pcDataConfig?.apply {
            // Color.parseColor throws on a null or malformed background colour, which stops the
            // rest of the styling.
            pcRootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            purposeTabs.setBackgroundColor(Color.parseColor(backgroundColor))
            secondaryButtonLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            OTLogger.log("OT_Automation", Log.DEBUG, "BG color PC: $backgroundColor")

            styleText(summaryTitle, summaryTitleTextProperty)

            TextViewExtensions.setAccessibilityHeading(summaryTitle, true)

            styleText(summaryDescription, summaryTitleDescriptionTextProperty)

            styleText(policyLink, policyLinkProperty.linkTextProperty)
            // The span is built from the configured link text; the click listener set in
            // onCreateView is what opens policyLinkProperty.url.
            val policyLinkClickSpan = LinkClickSpan(policyLinkProperty.linkText())
            TextViewExtensions.setLinkSpan(policyLink, policyLinkClickSpan)

            if (banner == null || banner!!.underlineLinks) {
                policyLink.paintFlags = policyLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            styleText(vendorSdkTitle, vendorSdkTitleTextProperty)

            TextViewExtensions.setAccessibilityHeading(vendorSdkTitle, true)

            styleText(vendorListLink, vendorListLinkProperty.linkTextProperty)
            styleText(sdkListLink, sdkListLinkProperty.linkTextProperty)

            styleText(purposeTitle, purposeTitleTextProperty)
            // The divider under the purpose title follows the title's visibility.
            fourthDivider.visibility = purposeTitleTextProperty.visibility
            TextViewExtensions.setAccessibilityHeading(purposeTitle, true)

            // One item-title colour tints the vendor link, the SDK link and the copy icon alike;
            // with no colour they keep their layout colours.
            if (!StringUtils.isNullOrEmpty(itemTitleTextColor)) {
                TextViewUtils.setTextColor(vendorListLink, itemTitleTextColor!!)
                TextViewUtils.setTextColor(sdkListLink, itemTitleTextColor!!)
                UIHelper.setImageTint(copyButton, itemTitleTextColor!!)
            }

            pcLogo.apply {
                var logo: LogoProperty? = null

                pcDataConfig?.let {
                    logo = it.logoProperty
                }

                // When the logo is not VISIBLE, as parsing sets it for data without a logo block,
                // no size, layout or image loading is done.
                visibility = logo!!.visibility
                contentDescription = pcDataConfig?.logoProperty?.let { it.voiceOverText ?: "" }

                if (logo!!.visibility == View.VISIBLE) {
                    // Size comes from the screen: the true call's result divided by nine becomes
                    // the height and the false call's result halved becomes the width, so results
                    // of 1800 and 1080 give 200 by 540 pixels with integer division.
                    val height = UIHelper.getScreenSize(
                        requireActivity(),
                        true
                    ) / 9
                    val width = UIHelper.getScreenSize(
                        requireActivity(),
                        false
                    ) / 2
                    val fragmentResources = this@PreferenceCenterFragment.resources
                    val marginTop = fragmentResources.getDimensionPixelSize(R.dimen.pc_logo_margin_top)

                    val params = RelativeLayout.LayoutParams(
                        width,
                        height
                    )
                    // Phones centre the logo horizontally below a top margin from
                    // pc_logo_margin_top.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    params.setMargins(0, marginTop, 0, 0)
                    layoutParams = params


                    // On tablets these params replace the centred ones: same size and top margin,
                    // with ALIGN_START and an end margin from pc_logo_margin_end.
                    if (DeviceUtils.isTabletDevice(requireContext())) {
                        val t_params = RelativeLayout.LayoutParams(
                            width,
                            height
                        )
                        t_params.addRule(RelativeLayout.ALIGN_START)
                        t_params.setMargins(
                            0,
                            marginTop,
                            fragmentResources.getDimensionPixelSize(R.dimen.pc_logo_margin_end),
                            0
                        )
                        layoutParams = t_params
                    }

                    // A set offline logo is shown when offline data is loaded or when the device is offline
                    var offlineLogoMessage: String? = null
                    val logoContext = requireContext()
                    val defaultUserPreferences = logoContext.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    // The multi-profile flag comes from the secure default-user store; when it is
                    // on, reads go through ProfilePreferences scoped to OT_ACTIVE_PROFILE_ID,
                    // otherwise straight to the default-user file.
                    val spProvider: SharedPreferences = if (ProfileHelper.readBoolean(
                            false,
                            SecurePreferences.getPreferences(logoContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        ProfilePreferences(
                            logoContext, defaultUserPreferences,
                            defaultUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        )
                    } else {
                        defaultUserPreferences
                    }
                    // Three outcomes. If offline data is not loaded, the logo loads from its URL
                    // unless the offline-set flag is on and there is no connection. In that
                    // disconnected case, and whenever offline data is loaded, otConfig.pcLogo is
                    // used if one exists. With no pcLogo in either offline case nothing is set and
                    // the view keeps its current drawable.
                    if (!spProvider.getBoolean("OTT_LOAD_OFFLINE_DATA", false)) {
                        val flagContext = requireContext()
                        val flagPreferences = flagContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )
                        // Builds the same profile-aware provider again for the offline-set flag
                        // read.
                        val flagProvider: SharedPreferences = if (ProfileHelper.readBoolean(
                                false,
                                SecurePreferences.getPreferences(flagContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            ProfilePreferences(
                                flagContext, flagPreferences,
                                flagPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            )
                        } else {
                            flagPreferences
                        }
                        var loadFromUrl = true
                        if (flagProvider.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false)) {
                            // Connectivity is checked only when the offline-set flag is on; a null
                            // activeNetworkInfo, meaning no network, counts as disconnected.
                            val activeNetworkInfo: NetworkInfo? = (requireContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                            val isConnected =
                                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                            LogHelper.log("isConnected = ", isConnected, "NWUtils", Log.INFO)
                            if (!isConnected) {
                                loadFromUrl = false
                                if (otConfig != null && otConfig!!.pcLogo != null) {
                                    offlineLogoMessage = "Loading offline set logo for PC."
                                }
                            }
                        }
                        if (loadFromUrl) {
                            val pcLogoPath = logo!!.logoUrl()
                            // A malformed logo URL logs the error and yields a null proxy, but
                            // loading still goes ahead with pcLogoPath itself.
                            val logoPathProxy: String? = try {
                                OTCustomConfigurator.getProxyDomainURLString(
                                    OTProxyType.PCLogo(URL(pcLogoPath))
                                )
                            } catch (e: MalformedURLException) {
                                OTLogger.log(
                                    "OTCMPPC",
                                    Log.ERROR,
                                    "Error while fetching PC Logo using proxy" + e.message
                                )
                                null
                            }
                            // Loads into this ImageView, showing the placeholder drawable
                            // meanwhile and passing both the proxy URL and the direct URL.
                            ImageExtensions.loadImage(
                                R.drawable.ot_pc_logo_placeholder,
                                10000,
                                this,
                                logoPathProxy,
                                pcLogoPath,
                                "Preference Center"
                            )
                        }
                    } else if (otConfig != null && otConfig!!.pcLogo != null) {
                        offlineLogoMessage = "Loading offline logo for PC."
                    }

                    // offlineLogoMessage is non-null only when otConfig and its pcLogo were both
                    // non-null, so the drawable set here is that configured logo.
                    if (offlineLogoMessage != null) {
                        OTLogger.log("OTCMPPC", Log.DEBUG, offlineLogoMessage)
                        setImageDrawable(otConfig!!.pcLogo)
                    }
                }
            }

            // The footer buttons are styled before reordering, so their styling moves with the
            // views into whichever layout receives them.
            styleButton(acceptAllButton, acceptAllButtonProperty)
            styleButton(rejectAllButton, rejectAllButtonProperty)
            styleButton(confirmChoicesButton, confirmMyChoiceProperty)


            // Update the button order as per the configuration
            val acceptAllBtnOrder = acceptAllButtonProperty.order
            val rejectAllBtnOrder = rejectAllButtonProperty.order
            val confirmBtnOrder = confirmMyChoiceProperty.order
            // All three orders at zero keeps the arrangement from the inflated layout.
            if (acceptAllBtnOrder == 0 && rejectAllBtnOrder == 0 && confirmBtnOrder == 0) {
                OTLogger.log("OTCMPPC", Log.DEBUG, "Reordering PC buttons not required")
            } else {
                try {
                    OTLogger.log(
                        "OTCMPPC",
                        Log.DEBUG,
                        "Reordering PC buttons as per admin configuration"
                    )
                    // Keys are the configured orders, and the TreeMap copy iterates them
                    // ascending. For example, accept 1, reject 2 and confirm 11 put accept then
                    // reject in the primary layout and confirm in the secondary. Equal orders
                    // collide and the later put replaces the earlier, so accept 1 with reject 1
                    // leaves only reject and confirm placed once the layouts are cleared.
                    val buttons: MutableMap<Int, View> = HashMap()
                    buttons[acceptAllBtnOrder] = acceptAllButton
                    buttons[rejectAllBtnOrder] = rejectAllButton
                    buttons[confirmBtnOrder] = confirmChoicesButton
                    val sortedButtons: MutableMap<Int, View> = TreeMap(buttons)
                    primaryButtonLayout.removeAllViews()
                    secondaryButtonLayout.removeAllViews()

                    for (entry in sortedButtons.entries) {
                        // Orders below 10 go to the primary layout, 10 and above to the secondary
                        // one.
                        if (entry.key < 10) {
                            primaryButtonLayout.addView(entry.value)
                        } else {
                            secondaryButtonLayout.addView(entry.value)
                        }
                    }

                    // No order of 10 or above: the empty secondary layout is hidden and flattened
                    if (acceptAllBtnOrder < 10
                        && rejectAllBtnOrder < 10
                        && confirmBtnOrder < 10
                    ) {
                        // INVISIBLE rather than GONE keeps the layout's space in its parent while
                        // showing nothing.
                        secondaryButtonLayout.visibility = View.INVISIBLE
                        secondaryButtonLayout.elevation = 0f
                        secondaryButtonLayout.setBackgroundColor(Color.TRANSPARENT)
                        secondaryButtonLayout.setPaddingRelative(0, 0, 0, 0)
                    }
                } catch (e: Exception) {
                    OTLogger.log(
                        "OTCMPPC",
                        Log.ERROR,
                        "Reordering PC buttons failed, falling back to default:$e"
                    )
                    primaryButtonLayout.removeAllViews()
                    secondaryButtonLayout.removeAllViews()
                    primaryButtonLayout.addView(acceptAllButton)
                    primaryButtonLayout.addView(rejectAllButton)
                    secondaryButtonLayout.addView(confirmChoicesButton)
                    secondaryButtonLayout.visibility = View.VISIBLE
                }
            }

            // At most one close control is styled: the icon if visible, else the text link if
            // showAsLink, else the text button if visible. closeTextButton's visibility is taken
            // from the button property before that choice, and parsing sets that property to GONE
            // in the icon and link modes.
            closeButtonProperty.let { closeModel ->
                closeIcon.visibility = closeModel.closeIconProperty.visibility
                closeIcon.contentDescription = closeModel.closeIconProperty.contentDescription()
                closeTextButton.visibility = closeModel.buttonProperty.buttonVisibility()

                if (closeModel.closeIconProperty.visibility == View.VISIBLE) {
                    // parseColor throws if the icon colour is missing or malformed.
                    closeIcon.drawable.setTint(Color.parseColor(closeModel.closeIconProperty.color))
                } else if (closeModel.showAsLink) {
                    closeText.apply {
                        visibility = View.VISIBLE
                        text = closeModel.buttonProperty.buttonText()
                        setTextColor(Color.parseColor(closeModel.buttonProperty.buttonTextColor()))
                        if (banner == null || banner!!.underlineLinks) {
                            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        }
                    }
                } else if (closeModel.buttonProperty.buttonVisibility() == View.VISIBLE) {
                    closeTextButton.visibility = closeModel.buttonProperty.buttonVisibility()
                    closeModel.buttonProperty.let {
                        closeTextButton.text = it.buttonText()
                        if (!it.buttonTextColor().isNullOrEmpty())
                            closeTextButton.setTextColor(Color.parseColor(it.buttonTextColor()))

                        // Same size rule as styleButton: a non-empty size is taken in sp, with 16f
                        // as the null fallback.
                        it.fontProperty.fontSize.let { fontSize ->
                            if (!StringUtils.isNullOrEmpty(fontSize))
                                closeTextButton.textSize = fontSize?.toFloat() ?: 16f
                        }
                    }
                    UIHelper.setButtonFont(
                        closeTextButton, closeModel.buttonProperty.fontProperty, otConfig
                    )
                    UIHelper.setButtonBackground(
                        requireContext(),
                        closeTextButton,
                        closeModel.buttonProperty,
                        closeModel.buttonProperty.backgroundColor,
                        closeModel.buttonProperty.borderColor
                    )
                }
                // The divider hides only when the close config is not a link and both the close
                // config and its button are GONE, which parsing sets when the buttons block had no
                // closeButton entry.
                fifthDivider.visibility =
                    if (!closeModel.showAsLink && closeModel.visibility == View.GONE && closeModel.buttonProperty.buttonVisibility() == View.GONE)
                        View.GONE else View.VISIBLE
            }

            // Groups are read from CMP_Prefs with the same profile wrapping as
            // refreshPurposeGroups, giving an empty array when the key is missing or empty.
            val adapterContext = requireContext()
            val sdk = otPublishersHeadlessSDK!!
            val purposeContext = requireContext()
            var purposePreferences: SharedPreferences = purposeContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + "CMP_Prefs",
                Context.MODE_PRIVATE
            )
            if (ProfileUtils.isEnabled(purposeContext)) {
                purposePreferences = ProfilePreferences(
                    purposeContext, purposePreferences,
                    purposePreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                )
            }
            val purposeConsentJsonString: String? =
                purposePreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val purposeLIConsentJsonString: String? =
                purposePreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!purposeConsentJsonString.isNullOrEmpty()) {
                JSONObject(purposeConsentJsonString)
            }
            if (!purposeLIConsentJsonString.isNullOrEmpty()) {
                JSONObject(purposeLIConsentJsonString)
            }
            var groups = JSONArray()
            val purposeGroupsJsonString: String? =
                purposePreferences.getString("OT_CMP_PC_GROUPS", "")
            if (!purposeGroupsJsonString.isNullOrEmpty()) {
                groups = JSONArray(purposeGroupsJsonString)
            }

            // The adapter receives this fragment as its PurposeGroupsListener, so its
            // refreshPurposeGroups callback reaches this fragment.
            val purposeTabAdapter = PCAdapter(
                adapterContext,
                sdk,
                eventTracker,
                this@PreferenceCenterFragment,
                otConfig,
                groups,
                pcDataObject
            )

            // pcResponseData is set through the PCAdapter class rather than the instance, so it is
            // shared by every adapter, and it is assigned before the new adapter is attached.
            PCAdapter.pcResponseData = pcResponseData
            purposeTabs.adapter = purposeTabAdapter

            // A plain let after ?. means the block also runs when lineBreakColor is null, handing
            // that null to setDividerColor; the fifth divider is not coloured here.
            pcDataConfig?.lineBreakColor.let { dividerColor ->
                DebugUtils.log("setSectionDividerColor PC: ", dividerColor, "OT_Automation", Log.DEBUG)
                MobileDataUtils.setDividerColor(dividerColor, firstDivider)
                MobileDataUtils.setDividerColor(dividerColor, secondDivider)
                MobileDataUtils.setDividerColor(dividerColor, seventhDivider)
                MobileDataUtils.setDividerColor(dividerColor, eighthDivider)
                MobileDataUtils.setDividerColor(dividerColor, thirdDivider)
                MobileDataUtils.setDividerColor(dividerColor, fourthDivider)
                MobileDataUtils.setDividerColor(dividerColor, sixthDivider)
            }

            // showDividerBar comes from dsIdDetails during parsing; when it is false the dividers
            // get only the colour set above.
            if (pcDataConfig!!.showDividerBar) {
                UIHelper.styleDivider(sixthDivider)
                UIHelper.styleDivider(firstDivider)
                UIHelper.styleDivider(secondDivider)
                UIHelper.styleDivider(thirdDivider)
            }

            // Vendor/SDK section cascade: the eighth divider needs the vendor link visible and the
            // seventh needs the section title. When the SDK link is gone and the vendor link is
            // not visible, the title and the seventh and third dividers are also hidden, which
            // removes the whole section.
            if(vendorListLink.visibility != View.VISIBLE) {
                eighthDivider.visibility = View.GONE
            }

            if (vendorSdkTitle.visibility == View.GONE)
                seventhDivider.visibility = View.GONE

            if (sdkListLink.visibility == View.GONE) {
                eighthDivider.visibility = View.GONE
                if(vendorListLink.visibility != View.VISIBLE) {
                    vendorSdkTitle.visibility = View.GONE
                    seventhDivider.visibility = View.GONE
                    thirdDivider.visibility = View.GONE
                }


            }

            // The SDK list link is hidden when no purpose groups are stored
            val cmpContext = requireContext()
            // Reads the stored groups once more to decide the SDK link; this runs after the
            // divider cascade above, so hiding the link here does not hide the section title or
            // dividers.
            var cmpPreferences: SharedPreferences = cmpContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs",
                Context.MODE_PRIVATE
            )
            if (ProfileHelper.readBoolean(
                    false,
                    SecurePreferences.getPreferences(cmpContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                cmpPreferences = ProfilePreferences(
                    cmpContext, cmpPreferences,
                    cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                )
            }
            val cmpConsentJsonString: String? =
                cmpPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val cmpLIConsentJsonString: String? =
                cmpPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!cmpConsentJsonString.isNullOrEmpty()) {
                JSONObject(cmpConsentJsonString)
            }
            if (!cmpLIConsentJsonString.isNullOrEmpty()) {
                JSONObject(cmpLIConsentJsonString)
            }
            val emptyGroupsArray = JSONArray()
            val cmpGroupsJsonString: String? =
                cmpPreferences.getString("OT_CMP_PC_GROUPS", "")

            // A stored empty array or a missing key gives length 0 and hides the link; a
            // one-element array leaves the link as configured.
            if ((if (!cmpGroupsJsonString.isNullOrEmpty()) JSONArray(cmpGroupsJsonString) else emptyGroupsArray).length() == 0)
                sdkListLink.visibility = View.GONE

            // Footer text is built from otConfig and the merged config.
            FooterTextUtils.setFooterText(
                footerText,
                otConfig,
                pcDataConfig!!
            )

            // showDsIdDetails is a string flag compared case-insensitively; parsing sets it to
            // true only when pcUIData had dsIdDetails. Otherwise each dsId view, the copy button
            // and the sixth divider are hidden.
            if (showDsIdDetails.equals("true", ignoreCase = true)) {

                applyDsTextStyle(this, dsIdTitle)
                applyDsTextStyle(this, dsIdDescription)
                applyDsTextStyle(this, dsIdText)
            } else {
                dsIdTitle.visibility = View.GONE
                dsIdText.visibility = View.GONE
                dsIdDescription.visibility = View.GONE
                copyButton.visibility = View.GONE
                sixthDivider.visibility = View.GONE
            }

            // The timestamp views are styled in both branches; their visibility comes from the
            // properties, which parsing sets to GONE when dsIdDetails is absent.
            applyDsTextStyle(this, timeStampTitle)
            applyDsTextStyle(this, timeStampText)
        }
    }

    /**
     * Save buttons save consent under a label and fire their own event: 8 for allow all, 10 for
     * confirm, 9 for reject all. They then fall through to a type-17 event with the same label and
     * close with action 1. Close controls instead discard pending changes with resetUpdatedConsent
     * and close with action 2. The policy link opens its url, copy puts dsIdText on the clipboard,
     * and these and other ids return without closing.
     */
    override fun onClick(v: View) {
        // Declared without a value; every branch that does not return assigns it, which the
        // compiler checks before the fireEvent below.
        val event: TrackingEvent
        when (v.id) {
            R.id.btn_allow_all -> {
                otPublishersHeadlessSDK!!.saveConsent("Preference Center - Allow All")
                UIHelper.fireEvent(
                    TrackingEvent(8), this.eventTracker
                )
                event = TrackingEvent(17)
                event.interactionType = "Preference Center - Allow All"
            }
            R.id.btn_confirm_choices -> {
                otPublishersHeadlessSDK!!.saveConsent("Preference Center - Confirm")
                UIHelper.fireEvent(
                    TrackingEvent(10), this.eventTracker
                )
                event = TrackingEvent(17)
                event.interactionType = "Preference Center - Confirm"
            }
            R.id.close_icon, R.id.close_text, R.id.close_text_button -> {
                otPublishersHeadlessSDK!!.resetUpdatedConsent()
                UIHelper.fireEvent(
                    TrackingEvent(6), this.eventTracker
                )
                closeWithAction(2, true)
                return
            }
            R.id.btn_reject_all -> {
                otPublishersHeadlessSDK!!.saveConsent("Preference Center - Reject All")
                UIHelper.fireEvent(
                    TrackingEvent(9), this.eventTracker
                )
                event = TrackingEvent(17)
                event.interactionType = "Preference Center - Reject All"
            }
            R.id.vendor_list_link -> {
                return
            }
            R.id.policy_link -> {
                StringUtils.openUrl(
                    requireContext(),
                    pcDataConfig!!.policyLinkProperty.url
                )
                return
            }
            R.id.copy_button -> {
                UIHelper.copyToClipboard(requireContext(), dsIdText)
                return
            }
            else -> {
                return
            }
        }
        UIHelper.fireEvent(event, this.eventTracker)
        closeWithAction(1, false)
    }

    /**
     * Redoes the bottom sheet layout for the new configuration with the dialog saved on show;
     * bottomSheetDialog is still null before the first show.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UIHelper.setBottomSheetLayout(activity, bottomSheetDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so fields such as the SDK, the config
        // and the tracker survive while the view is rebuilt.
        retainInstance = true
        if (MobileDataUtils.isValidState(context, "OT_PC")) {
            requireContext().applicationContext?.let {
                // Creates an SDK only when none was supplied, keeping one set by the host before
                // onCreate.
                if (otPublishersHeadlessSDK == null) otPublishersHeadlessSDK = OTPublishersHeadlessSDK(
                    it
                )
            }
        }
        // Registered under the same tag used for the valid-state checks in this fragment.
        MobileDataUtils.registerFragment(this, activity, "OT_PC")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // Sheet setup waits for onDialogShow, which needs the dialog to be showing.
        bottomSheetDialog.setOnShowListener { onDialogShow(it) }
        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The parsing below passes viewContext to PCDataParser and reads the dsId timestamp
        // preferences through it.
        viewContext = context

        VendorsListFragment.newInstance(eventTracker, otConfig)!!.apply {
            otPublishersHeadlessSDK = this@PreferenceCenterFragment.otPublishersHeadlessSDK!!
        }

        // The SDK list fragment gets this fragment as its listener, so its actions come back
        // through onPreferenceAction; the !! on the SDK throws if none was supplied or created.
        sdkListFragment = SdkListFragment()
        sdkListFragment!!.arguments = bundleOf("FRAGMENT_TAG" to "OT_SDK_LIST")
        sdkListFragment!!.otConfiguration = otConfig
        sdkListFragment!!.listener = this
        sdkListFragment!!.otPublishersHeadlessSDK = otPublishersHeadlessSDK!!

        uiHelper = UIHelper()

        val rootView = UIHelper.getOTView(
            requireContext(),
            inflater, container, R.layout.fragment_ot_pc
        )
        purposeTabs = rootView.findViewById(R.id.purpose_tabs)
        purposeTabs.setHasFixedSize(true)
        purposeTabs.layoutManager = LinearLayoutManager(activity)
        purposeTabs.isNestedScrollingEnabled = false

        pcRootLayout = rootView.findViewById(R.id.pc_root_layout)
        secondaryButtonLayout = rootView.findViewById(R.id.secondary_button_layout)
        primaryButtonLayout = rootView.findViewById(R.id.primary_button_layout)

        summaryTitle = rootView.findViewById(R.id.summary_title)
        purposeTitle = rootView.findViewById(R.id.purpose_title)
        confirmChoicesButton = rootView.findViewById(R.id.btn_confirm_choices)
        summaryDescription = rootView.findViewById(R.id.summary_description)

        closeIcon = rootView.findViewById(R.id.close_icon)
        closeText = rootView.findViewById(R.id.close_text)
        closeTextButton = rootView.findViewById(R.id.close_text_button)

        vendorSdkTitle = rootView.findViewById(R.id.vendor_sdk_title)
        sdkListLink = rootView.findViewById(R.id.sdk_list_link)
        seventhDivider = rootView.findViewById(R.id.seventh_divider)
        eighthDivider = rootView.findViewById(R.id.eighth_divider)

        vendorListLink = rootView.findViewById(R.id.vendor_list_link)
        rejectAllButton = rootView.findViewById(R.id.btn_reject_all)
        acceptAllButton = rootView.findViewById(R.id.btn_allow_all)
        policyLink = rootView.findViewById(R.id.policy_link)
        pcLogo = rootView.findViewById(R.id.pc_logo)

        copyButton = rootView.findViewById(R.id.copy_button)

        firstDivider = rootView.findViewById(R.id.first_divider)
        sixthDivider = rootView.findViewById(R.id.sixth_divider)

        secondDivider = rootView.findViewById(R.id.second_divider)
        thirdDivider = rootView.findViewById(R.id.third_divider)
        fourthDivider = rootView.findViewById(R.id.fourth_divider)
        fifthDivider = rootView.findViewById(R.id.fifth_divider)


        dsIdTitle = rootView.findViewById(R.id.ds_id_title)
        dsIdText = rootView.findViewById(R.id.ds_id_text)
        timeStampText = rootView.findViewById(R.id.time_stamp_text)
        timeStampTitle = rootView.findViewById(R.id.time_stamp_title)
        dsIdDescription = rootView.findViewById(R.id.ds_id_description)

        footerText = rootView.findViewById(R.id.footer_text)

        // Footer elevation is set here, and applyUiConfig zeroes it again when every button order
        // is below 10.
        UIHelper.setFooterElevation(secondaryButtonLayout, requireContext())

        // Each tappable control routes to onClick, which dispatches by view id.
        acceptAllButton.setOnClickListener(this)
        closeIcon.setOnClickListener(this)
        closeText.setOnClickListener(this)
        closeTextButton.setOnClickListener(this)
        confirmChoicesButton.setOnClickListener(this)
        rejectAllButton.setOnClickListener(this)
        policyLink.setOnClickListener(this)
        vendorListLink.setOnClickListener(this)
        sdkListLink.setOnClickListener(this)
        copyButton.setOnClickListener(this)

        // All parsing and styling happen only when MobileDataUtils reports a valid state;
        // otherwise the inflated view is returned unstyled and pcDataConfig stays null.
        if (MobileDataUtils.isValidState(
                viewContext,
                "OT_PC"
            )
        ) {
            MobileDataUtils.setupRootView(
                "OTCMPPC",
                viewContext,
                rootView
            )

            uiMode = UIHelper.getThemeMode(
                requireContext(),
                otConfig
            )

            val cmpContext = requireContext()
            val sharedPreferences = cmpContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs",
                Context.MODE_PRIVATE
            )

            // The same multi-profile wrapping as elsewhere: the flag from the secure default-user
            // store selects ProfilePreferences for the active profile id.
            val spProvider: SharedPreferences = if (ProfileHelper.readBoolean(
                    false,
                    SecurePreferences.getPreferences(cmpContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                ProfilePreferences(
                    cmpContext, sharedPreferences,
                    sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                )
            } else {
                sharedPreferences
            }

            // OT_CMP_PC_DATA holds the preference-center JSON from which everything below is
            // parsed.
            val pcDataJsonString: String? =
                spProvider.getString("OT_CMP_PC_DATA", "")

            var pcResponseData: JSONObject?
            pcResponseData = if (null != pcDataJsonString) JSONObject(pcDataJsonString) else null
            this.pcResponseData = pcResponseData!!

            // The factory's data provider is used twice: for the theme config now and for the
            // banner state when merging.
            dataRepository = UIPropertyFactory(requireContext())

            val pcContext = viewContext
            val pcThemeConfig = dataRepository!!.dataProvider.pcThemeConfig()
            val pcDataParser = PCDataParser(pcContext, uiMode)

            var pcJSonSpecific = JSONObject()

            var pcUIConfig = PCDataConfig()

            // Data without pcUIData skips all parsing and pcUIConfig keeps its defaults, but
            // appConfig is still required where templateType is read below.
            if (pcResponseData.has("pcUIData")) {
                // Only the general block drives colours, labels, header and item styling and the
                // dsId details; logo, buttons and links are parsed whether or not general exists.
                val pcUIJson = pcResponseData.getJSONObject("pcUIData")

                if (pcUIJson.has("general")) {
                    pcJSonSpecific =  pcUIJson.getJSONObject("general")

                    if (pcJSonSpecific.has("backButton")) {
                        val backButtonConfig = pcJSonSpecific.getJSONObject("backButton")
                        pcDataParser.parseBackButton(backButtonConfig)
                    }

                    // Background color
                    pcUIConfig.backgroundColor = pcDataParser.colorParser.resolveColor(
                        pcJSonSpecific.optString("backgroundColor"),
                        uiMode, pcJSonSpecific.optString("backgroundColorDark"))
                    // Each colour is resolved from a plain key and its Dark twin, with uiMode
                    // deciding which one resolveColor returns.
                    pcUIConfig.toggleActiveColor = pcDataParser.colorParser.resolveColor(
                        pcJSonSpecific.optString("toggleActiveColor"),
                        uiMode, pcJSonSpecific.optString("toggleActiveColorDark"))

                    pcUIConfig.toggleInactiveColor = pcDataParser.colorParser.resolveColor(
                        pcJSonSpecific.optString("toggleInactiveColor"),
                        uiMode, pcJSonSpecific.optString("toggleInactiveColorDark"))

                    // A non-empty lineBreakColor turns showLineBreak on and sets the colour;
                    // otherwise both keep their defaults.
                    if (pcJSonSpecific.has("lineBreakColor") && !pcJSonSpecific.optString(
                            "lineBreakColor"
                        ).isNullOrEmpty()
                    ) {
                        pcUIConfig.showLineBreak = "true"
                        pcUIConfig.lineBreakColor = pcDataParser.colorParser.resolveColor(
                            pcJSonSpecific.optString("lineBreakColor"),
                            uiMode, pcJSonSpecific.optString("lineBreakColorDark"))
                    }

                    pcUIConfig.consentText = pcJSonSpecific.optString("consentText")
                    // Stored as the string form of the boolean, true or false.
                    pcUIConfig.sdkLevelOptOutShow = pcJSonSpecific.optBoolean("sdkLevelOptOutShow").toString()
                    pcUIConfig.useRTL = pcJSonSpecific.optBoolean("useRTL")
                    pcUIConfig.regionAriaLabel = pcJSonSpecific.optString("regionAriaLabel")

                    var isSdkManagedServicesVisible = false

                    // The manage-services title appears only when its label is non-empty and
                    // sdkListShow is true; getBoolean throws JSONException if the label exists but
                    // sdkListShow is missing.
                    if (pcJSonSpecific.has("sdkListManageServicesLabel")) {
                        val sdkListManagedServicesLabel =
                            pcJSonSpecific.optString("sdkListManageServicesLabel")
                        if (!sdkListManagedServicesLabel.isNullOrEmpty() && pcJSonSpecific.getBoolean(
                                "sdkListShow"
                            )
                        ) {
                            isSdkManagedServicesVisible = true
                        }
                    }

                    // purposeTree, its styling and headerTitle, and the header's text, are
                    // required whenever general exists; getJSONObject and getString throw
                    // JSONException if any is missing, and that propagates out of onCreateView.
                    val purposeTreeInfo =
                        pcUIJson.getJSONObject("purposeTree")
                    val styleInfo = purposeTreeInfo.getJSONObject("styling")

                    val header = styleInfo.getJSONObject("headerTitle")

                    if (isSdkManagedServicesVisible) {
                        val manageServicesTitle = TextProperty()
                        manageServicesTitle.text = pcJSonSpecific.optString("sdkListManageServicesLabel")
                        pcDataParser.applyTextStyle(
                            manageServicesTitle, header
                        )
                        manageServicesTitle.enabled = "true"
                        pcUIConfig.vendorSdkTitleTextProperty = manageServicesTitle
                    }

                    // Header related config
                    val purposeTitleProperty = TextProperty()
                    pcDataParser.applyTextStyle(purposeTitleProperty, header)
                    purposeTitleProperty.text = header.getString("text")
                    pcUIConfig.purposeTitleTextProperty = purposeTitleProperty

                    // The dsId and timestamp titles each get a header-styled property; their text
                    // is filled in from dsIdDetails below.
                    pcUIConfig.dsIdTitleTextProperty = pcDataParser.parseTextProperty(header)
                    pcUIConfig.timeStampTitleTextProperty = pcDataParser.parseTextProperty(header)

                    val pcPurposeVendLink = TextProperty()
                    // optString returns an empty string for a missing key, so the test comes down
                    // to a non-empty vendorsListLabel; without one the link property is GONE.
                    if (pcJSonSpecific.has("vendorsListLabel") && pcJSonSpecific.optString(
                            "vendorsListLabel"
                        ) != null && pcJSonSpecific.optString("vendorsListLabel").isNotEmpty()
                    ) {
                        pcDataParser.applyTextStyle(
                            pcPurposeVendLink,
                            header
                        )
                        pcPurposeVendLink.text = pcJSonSpecific.optString(
                            "vendorsListLabel"
                        )
                    } else {
                        pcPurposeVendLink.visibility = View.GONE
                    }
                    pcUIConfig.vendorListLinkProperty.linkTextProperty = pcPurposeVendLink
                    val pcPurposeSdkLink = TextProperty()
                    // The SDK link is shown only when sdkListShow is true, and its text is
                    // sdkListLabel, which is empty if absent.
                    if (pcJSonSpecific.has("sdkListShow") && pcJSonSpecific.optBoolean(
                            "sdkListShow"
                        )
                    ) {
                        pcDataParser.applyTextStyle(
                            pcPurposeSdkLink,
                            header
                        )
                        pcPurposeSdkLink.text = pcJSonSpecific.optString(
                            "sdkListLabel"
                        )
                    } else {
                        pcPurposeSdkLink.visibility = View.GONE
                    }
                    pcUIConfig.sdkListLinkProperty.linkTextProperty = pcPurposeSdkLink
                    pcUIConfig.showOTLogo = pcJSonSpecific.optBoolean("showOTLogo")

                    if (styleInfo.has("alwaysActiveLabel")) {
                        pcUIConfig.alwaysActiveLabelProperty = pcDataParser.parseAlwaysActive(styleInfo)
                    }

                    // Purpose item config
                    if (styleInfo.has("itemTitle")) {
                        // When itemTitle exists, both link properties are rebuilt with item-title
                        // styling and replace the header-styled ones assigned above; the show
                        // rules stay the same.
                        val purposeItemTitle =
                            styleInfo.getJSONObject("itemTitle")

                        pcUIConfig.itemTitleTextProperty = pcDataParser.parseTextProperty(
                            purposeItemTitle
                        )
                        // This colour later tints the vendor link, SDK link and copy icon in
                        // applyUiConfig.
                        pcUIConfig.itemTitleTextColor = pcUIConfig.itemTitleTextProperty.textColor!!

                        val sdkItemVendorLink = TextProperty()
                        if (pcJSonSpecific.has("vendorsListLabel") && pcJSonSpecific.optString(
                                "vendorsListLabel"
                            ) != null && pcJSonSpecific.optString("vendorsListLabel")
                                .isNotEmpty()
                        ) {
                            pcDataParser.applyTextStyle(
                                sdkItemVendorLink,
                                purposeItemTitle
                            )
                            sdkItemVendorLink.text = pcJSonSpecific.optString(
                                "vendorsListLabel"
                            )
                        } else {
                            sdkItemVendorLink.visibility = View.GONE
                        }
                        pcUIConfig.vendorListLinkProperty.linkTextProperty = sdkItemVendorLink

                        val sdkItemSdkLink = TextProperty()
                        if (pcJSonSpecific.has("sdkListShow") && pcJSonSpecific.optBoolean(
                                "sdkListShow"
                            )
                        ) {
                            pcDataParser.applyTextStyle(
                                sdkItemSdkLink,
                                purposeItemTitle
                            )
                            sdkItemSdkLink.text = pcJSonSpecific.optString(
                                "sdkListLabel"
                            )
                        } else {
                            sdkItemSdkLink.visibility = View.GONE
                        }
                        pcUIConfig.sdkListLinkProperty.linkTextProperty = sdkItemSdkLink
                    }

                    if (pcUIJson.has("summary")) {
                        val summary = pcUIJson.getJSONObject("summary")
                        // Title and description come from the summary block, and the dsId
                        // description starts from the same description style before dsIdDetails
                        // sets its own text.
                        pcUIConfig.summaryTitleTextProperty = pcDataParser.parseSummaryText(summary, "title")
                        pcUIConfig.summaryTitleDescriptionTextProperty = pcDataParser.parseSummaryText(summary, "description")
                        pcUIConfig.dsIdDescriptionTextProperty = pcDataParser.parseSummaryText(summary, "description")
                    }

                    // With dsIdDetails, the id, timestamp and not-yet-consented texts take the
                    // item-title style, and each label comes from its dsIdDetails key, empty when
                    // that key is absent.
                    if (pcUIJson.has("dsIdDetails")) {
                        pcUIConfig.showDsIdDetails = "true"
                        val dsIdConfig =
                            pcUIJson.getJSONObject("dsIdDetails")
                        val itemTitleProperty = pcUIConfig.itemTitleTextProperty
                        pcUIConfig.dsIdTextProperty = itemTitleProperty
                        pcUIConfig.timeStampTextProperty = itemTitleProperty
                        pcUIConfig.notYetConsentedTextProperty = itemTitleProperty
                        pcUIConfig.dsIdTitleTextProperty.text = dsIdConfig.optString("titleText")
                        pcUIConfig.timeStampTitleTextProperty.text = dsIdConfig.optString("timestampTitleText")
                        pcUIConfig.showDividerBar = dsIdConfig.optBoolean("showDividerBar")
                        pcUIConfig.notYetConsentedTextProperty.text = dsIdConfig.optString("notYetConsentedText")
                        pcUIConfig.dsIdDescriptionTextProperty.text = dsIdConfig.optString("descriptionText")
                        pcUIConfig.copyButtonProperty.voiceOverLabel = dsIdConfig.optString("copyButtonVoiceOverLabel")

                        // The last-consent time comes from the default-user file, wrapped per
                        // profile when multi-profile is on.
                        val cmnSdkSpPref = pcContext!!.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )

                        val uiSpPref: SharedPreferences = if (ProfileHelper.readBoolean(
                                false,
                                pcContext.getSharedPreferences(
                                    "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER",
                                    Context.MODE_PRIVATE
                                ),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            ProfilePreferences(
                                pcContext, cmnSdkSpPref,
                                cmnSdkSpPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            )
                        } else {
                            cmnSdkSpPref
                        }

                        val lastGivenConsentString: String? =
                            uiSpPref.getString("OTT_LAST_GIVEN_CONSENT", "0")
                        // A stored empty string counts as 0; a non-numeric value throws
                        // NumberFormatException.
                        val lastGivenConsent: Long =
                            if (StringUtils.isNullOrEmpty(lastGivenConsentString)) 0L else lastGivenConsentString!!.toLong()
                        // 0, the default for a missing key, means no consent yet, so the timestamp
                        // text becomes notYetConsentedText instead of a date.
                        if (lastGivenConsent != 0L) {
                            val timestampPreferences = pcContext.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            )
                            val spTimestamp: SharedPreferences = if (ProfileHelper.readBoolean(
                                    false,
                                    pcContext.getSharedPreferences(
                                        "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER",
                                        Context.MODE_PRIVATE
                                    ),
                                    "OT_ENABLE_MULTI_PROFILE"
                                )
                            ) {
                                ProfilePreferences(
                                    pcContext, timestampPreferences,
                                    timestampPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                                )
                            } else {
                                timestampPreferences
                            }

                            val timestamp: String? =
                                spTimestamp.getString("OTT_LAST_GIVEN_CONSENT", "0")

                            // The value is taken as epoch milliseconds and formatted in the
                            // device's default zone; for example 86400000 formats as 1970-01-02
                            // 00:00:00 when that zone is UTC.
                            val stamp = if (!StringUtils.isNullOrEmpty(timestamp)) timestamp!!.toLong() else 0L

                            val df = StringUtils.createDateFormat("yyyy-MM-dd HH:mm:ss")
                            df.timeZone = TimeZone.getDefault()
                            val date = Date()
                            date.time = stamp
                            pcUIConfig.timeStampTextProperty.text = df.format(date)
                        } else {
                            pcUIConfig.timeStampTextProperty.text = dsIdConfig.optString("notYetConsentedText")
                        }
                    } else {
                        // Without dsIdDetails every dsId and timestamp property is hidden, so
                        // applyUiConfig's styling only sets those views GONE.
                        pcUIConfig.dsIdTextProperty.visibility = View.GONE
                        pcUIConfig.timeStampTextProperty.visibility = View.GONE
                        pcUIConfig.notYetConsentedTextProperty.visibility = View.GONE
                        pcUIConfig.dsIdTitleTextProperty.visibility = View.GONE
                        pcUIConfig.timeStampTitleTextProperty.visibility = View.GONE
                        pcUIConfig.notYetConsentedTextProperty.visibility = View.GONE
                        pcUIConfig.dsIdDescriptionTextProperty.visibility = View.GONE
                        pcUIConfig.copyButtonProperty.visibility = View.GONE
                    }
                }

                // A logo block makes the logo visible with its url and voice-over text, each
                // defaulting to an empty string; without one the logo is GONE and applyUiConfig
                // skips loading it.
                var logoProp = LogoProperty()
                if (pcUIJson.has("logo")) {
                    logoProp.enabled = "true"
                    logoProp.visibility = View.VISIBLE
                    val logoConfig = pcUIJson.getJSONObject("logo")
                    logoProp.url = logoConfig.optString("url", "")
                    logoProp.voiceOverText = logoConfig.optString("logoVoiceOverText", "")
                } else {
                    logoProp.visibility = View.GONE
                }
                pcUIConfig.logoProperty = logoProp

                // Without a buttons block, the footer buttons and the close button keep
                // PCDataConfig's defaults.
                if (pcUIJson.has("buttons")) {
                    val footerButtons =
                        pcUIJson.getJSONObject("buttons")
                    // acceptAll, rejectAll and savePreferencesButton map to the three footer
                    // buttons that applyUiConfig styles and orders.
                    pcUIConfig.acceptAllButtonProperty = pcDataParser.parseButton(footerButtons, "acceptAll")
                    pcUIConfig.rejectAllButtonProperty = pcDataParser.parseButton(footerButtons, "rejectAll")
                    pcUIConfig.confirmMyChoiceProperty = pcDataParser.parseButton(footerButtons, "savePreferencesButton")

                    val closeButtonConfig = CloseButtonProperty()
                    if (footerButtons.has("closeButton")) {
                        val closeButtonJSON =
                            footerButtons.getJSONObject("closeButton")
                        // Three close modes. showText false gives a tinted icon with the text
                        // button GONE. showText true with showAsLink false gives a filled text
                        // button with a background colour and radius. Both true give a text link,
                        // with showAsLink set and the button property GONE. In both text modes the
                        // icon is GONE.
                        val closeButtonAsText = closeButtonJSON.optBoolean("showText")
                        val closeButtonAsLink = closeButtonJSON.optBoolean("showAsLink")
                        if (!closeButtonAsText) {
                            val closeIconProperty = CloseIconProperty()
                            closeIconProperty.visibility = View.VISIBLE
                            closeButtonConfig.buttonProperty.updateVisibility(View.GONE)
                            closeIconProperty.color = pcDataParser.colorParser.resolveColor(
                                closeButtonJSON.optString("imgcolor"),
                                uiMode,
                                closeButtonJSON.optString("imgcolorDark")
                            )
                            closeIconProperty.voiceOverText = closeButtonJSON.optString(
                                "closeBtnVoiceOverText"
                            )
                            closeButtonConfig.closeIconProperty = closeIconProperty
                        } else {
                            val closeButtonProperty = ButtonProperty()
                            // The text and both text colours are read with getString, which throws
                            // JSONException if they are missing; fontSize is optional and empty
                            // when absent.
                            closeButtonProperty.text = closeButtonJSON.getString(
                                "text"
                            )
                            closeButtonProperty.textColor =
                                pcDataParser.colorParser.resolveColor(
                                    closeButtonJSON.getString(
                                        "textColor"
                                    ), uiMode,
                                    closeButtonJSON.getString(
                                        "textColorDark"
                                    )
                                )
                            closeButtonProperty.fontProperty.fontSize =
                                closeButtonJSON.optString(
                                    "fontSize"
                                )
                            if (!closeButtonAsLink) {
                                // A filled button also requires color and colorDark for its
                                // background.
                                closeButtonProperty.backgroundColor = pcDataParser.colorParser.resolveColor(
                                    closeButtonJSON.getString("color"), uiMode,
                                    closeButtonJSON.getString(
                                        "colorDark"
                                    )
                                )
                                closeButtonProperty.borderRadius = closeButtonJSON.optString(
                                    "borderRadius"
                                )
                            } else {
                                closeButtonConfig.showAsLink = true
                                closeButtonProperty.visibility = View.GONE
                            }
                            closeButtonConfig.buttonProperty = closeButtonProperty
                            closeButtonConfig.closeIconProperty.visibility = View.GONE
                        }
                    } else {
                        // No closeButton entry hides the close config, its button and its icon,
                        // which also lets applyUiConfig hide the fifth divider.
                        closeButtonConfig.visibility = View.GONE
                        closeButtonConfig.buttonProperty.updateVisibility(View.GONE)
                        closeButtonConfig.closeIconProperty.visibility = View.GONE
                    }
                    pcUIConfig.closeButtonProperty = closeButtonConfig
                }

                if (pcUIJson.has("links")) {
                    val links = pcUIJson.getJSONObject("links")
                    // The policy link's text and url come from the links block.
                    pcUIConfig.policyLinkProperty = pcDataParser.parseLinks(links)
                }
            }
            val appConfigInfo = pcResponseData.optJSONObject("appConfig")

            // These are read from general again for PCDataObject; if general was missing,
            // pcJSonSpecific is still the empty object, giving false and empty strings.
            val useRTL = pcJSonSpecific.optBoolean("useRTL")
            val consentText = pcJSonSpecific.optString("consentText")
            val legitInterestText = pcJSonSpecific.optString("legitInterestText")
            val illustrationsTitleText = pcJSonSpecific.optString("illustrationsTitleText")
            val allowAllConsentText = pcJSonSpecific.optString("allowAllConsentText")
            val showOTLogo = pcJSonSpecific.optBoolean("showOTLogo")
            val sdkListLabel = pcJSonSpecific.optString("sdkListLabel")
            val sdkLevelOptOutShow = pcJSonSpecific.optBoolean("sdkLevelOptOutShow")
            val buttonBorderShow = pcJSonSpecific.optBoolean("buttonBorderShow")
            // Case-insensitive, so iab2v2 also matches; a missing templateType gives false.
            val isIab2v2 = appConfigInfo!!.optString("templateType", "")
                .equals("IAB2V2", ignoreCase = true)

            // Built with the parsed pcUIConfig, whose place is taken just below by the merged
            // config.
            var pcDataObject = PCDataObject(
                useRTL,
                isIab2v2,

                consentText,
                legitInterestText,
                illustrationsTitleText,
                allowAllConsentText,

                sdkLevelOptOutShow,
                sdkListLabel,
                buttonBorderShow,
                showOTLogo,
                pcUIConfig

            )

            val bannerState = dataRepository!!.dataProvider.bannerState()
            // Theme config, parsed UI config and banner state are merged, and applyUiConfig uses
            // only this merged result.
            val mergedConfig = UIPropertyBuilder.buildPCProperties(
                pcThemeConfig, pcUIConfig, bannerState
            )
            pcDataObject.pcDataConfig = mergedConfig
            // Both fields must be set before applyUiConfig, which reads pcDataConfig and hands
            // pcDataObject to the adapter.
            this.pcDataObject = pcDataObject
            pcDataConfig = pcDataObject.pcDataConfig

            // Read again from the provider; applyUiConfig uses it to decide link underlining.
            banner = dataRepository!!.dataProvider.bannerState()

            // Styling runs here, inside onCreateView, so the returned view is fully configured
            // before it is shown.
            applyUiConfig()

        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The tracker is dropped with the fragment, not its view: a retained instance keeps it for
        // the view it creates again. fireEvent receives null after this.
        eventTracker = null
    }
}
