package com.lansano.otpublishers.headless.cmp.ui

import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.TextViewUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PCDataConfig

object FooterTextUtils {
    /** The footer line is shown only when the data asks for the SDK's mark (showOTLogo), in the item title color. */
    @JvmStatic
    fun setFooterText(footer: TextView, otConfig: OTConfiguration?, config: PCDataConfig) {
        if (!config.showOTLogo) {
            footer.visibility = View.GONE
            return
        }
        footer.visibility = View.VISIBLE
        footer.setText(R.string.ot_pc_footer)
        config.itemTitleTextColor?.takeIf { it.isNotEmpty() }?.let { TextViewUtils.setTextColor(footer, it) }
    }
}
