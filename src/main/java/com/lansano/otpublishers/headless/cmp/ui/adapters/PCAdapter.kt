/*
 * Binds the stored purpose groups to list rows. Each row is styled from pcDataObject's
 * PCDataConfig, and each group's consent is read and written through the SDK. Consent is read when
 * a row is bound, so the row shows the SDK's local value at that moment.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.EventTracker
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.adapter.PurposeGroupsListener
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDataObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The purpose list of the preference centre: one row per stored group ({id, name, alwaysActive})
 * with its name in the item title style and a consent toggle, or the always-active label. A toggle
 * takes the toggle active colour when on and the inactive colour when off; its change is held by
 * the SDK until consent is saved.
 */
class PCAdapter(
    val context: Context,
    private val sdk: OTPublishersHeadlessSDK,
    eventTracker: EventTracker?,
    listener: PurposeGroupsListener,
    private val otConfig: OTConfiguration?,
    var groups: JSONArray,
    private val pcDataObject: PCDataObject
) : RecyclerView.Adapter<PCAdapter.ViewHolder>() {

    /**
     * Kept in the companion, so one value is shared by every PCAdapter in the process.
     */
    companion object {
        /** The PC data of the preference centre that last built a list. */
        var pcResponseData: JSONObject? = null
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.purpose_name)
        val alwaysActive: TextView = view.findViewById(R.id.purpose_always_active)
        val toggle: SwitchCompat = view.findViewById(R.id.purpose_toggle)
    }

    /**
     * Not attached here, because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_pc_purpose_item, parent, false))

    override fun getItemCount() = groups.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = groups.getJSONObject(position)
        val groupId = group.optString("id")
        val config = pcDataObject.pcDataConfig
        val title = config.itemTitleTextProperty
        holder.name.text = group.optString("name")
        // Styles apply only when present; otherwise the layout's own color and size stay. A size
        // such as "14" becomes 14 sp, and text that isn't a number is ignored.
        if (!title.textColor.isNullOrEmpty()) holder.name.setTextColor(Color.parseColor(title.textColor))
        title.fontProperty.fontSize?.toFloatOrNull()?.let { holder.name.textSize = it }
        UIHelper.setTextFont(holder.name, title.fontProperty, otConfig)

        // A group without alwaysActive counts as false and gets a toggle. Exactly one of the label
        // and the toggle is visible.
        val alwaysActive = group.optBoolean("alwaysActive")
        holder.alwaysActive.visibility = if (alwaysActive) View.VISIBLE else View.GONE
        holder.alwaysActive.text = config.alwaysActiveLabelProperty.text
        config.alwaysActiveLabelProperty.textColor?.takeIf { it.isNotEmpty() }
            ?.let { holder.alwaysActive.setTextColor(Color.parseColor(it)) }
        holder.toggle.visibility = if (alwaysActive) View.GONE else View.VISIBLE
        val on = config.toggleActiveColor
        val off = config.toggleInactiveColor
        if (!on.isNullOrEmpty() && !off.isNullOrEmpty()) {
            // The checked state is listed first because the empty state set matches every state.
            // In the other order the off color would win even when the toggle is checked.
            val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(Color.parseColor(on), Color.parseColor(off)))
            holder.toggle.thumbTintList = colors
            holder.toggle.trackTintList = colors
        }
        // Clearing the old listener first stops the programmatic check below from firing a
        // listener left by the row's previous group, which would write that group's consent.
        holder.toggle.setOnCheckedChangeListener(null)
        // Only a local consent of 1 shows as on; any other value shows off.
        holder.toggle.isChecked = sdk.getPurposeConsentLocal(groupId) == 1
        holder.toggle.setOnCheckedChangeListener { _, checked -> sdk.updatePurposeConsent(groupId, checked) }
    }
}
