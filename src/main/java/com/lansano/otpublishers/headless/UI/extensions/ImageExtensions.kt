package com.lansano.otpublishers.headless.UI.extensions

import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object ImageExtensions {
    /**
     * Loads the image into the view from the proxy URL when there is one, else from the URL,
     * showing the placeholder meanwhile and when the load fails or there is no URL at all.
     */
    @JvmStatic
    fun loadImage(placeholder: Int, timeoutMs: Int, view: ImageView, proxyUrl: String?, url: String?, tag: String) {
        val source = if (proxyUrl.isNullOrEmpty()) url else proxyUrl
        if (source.isNullOrEmpty()) {
            OTLogger.log(tag, Log.DEBUG, "No logo URL, showing the placeholder")
            view.setImageResource(placeholder)
            return
        }
        Glide.with(view).load(source).placeholder(placeholder).error(placeholder).timeout(timeoutMs).into(view)
    }
}
