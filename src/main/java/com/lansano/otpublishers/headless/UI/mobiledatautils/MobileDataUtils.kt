package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object MobileDataUtils {
    /** A screen may be built only with a context whose activity, if any, is not finishing or destroyed. */
    @JvmStatic
    fun isValidState(context: Context?, tag: String): Boolean {
        val valid = context != null && !(context is Activity && (context.isFinishing || context.isDestroyed))
        if (!valid) OTLogger.log(tag, Log.ERROR, "Invalid state: no usable context")
        return valid
    }

    @JvmStatic
    fun registerFragment(fragment: Fragment, activity: Activity?, tag: String) {
        OTLogger.log(tag, Log.DEBUG, "${fragment.javaClass.simpleName} created in ${activity?.javaClass?.simpleName}")
    }

    /** Tags the screen's root view with its name, for UI automation. */
    @JvmStatic
    fun setupRootView(tag: String, context: Context?, rootView: View) {
        rootView.tag = tag
    }

    @JvmStatic
    fun setDividerColor(color: String?, divider: View) {
        if (!color.isNullOrEmpty()) divider.setBackgroundColor(Color.parseColor(color))
    }
}
