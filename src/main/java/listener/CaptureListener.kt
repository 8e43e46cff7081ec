package listener

import android.content.res.Configuration

/**
 * Told by KitConfig when the host's configuration changes.
 */
fun interface CaptureListener {
    fun onConfigurationChanged(newConfig: Configuration?)
}
