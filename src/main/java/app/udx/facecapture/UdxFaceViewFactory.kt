/*
 * Creates one capture view per Flutter platform view and gives each its own method channel, named
 * from the view type and id, so "udx_nec" with id 3 becomes "udx_nec/3".
 */
package app.udx.facecapture

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class UdxFaceViewFactory(
    private val messenger: BinaryMessenger, private val viewTypeId: String
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(
        context: Context, viewId: Int, createParams: Any?
    ): PlatformView {
        val channel = MethodChannel(messenger, "$viewTypeId/$viewId")
        return UdxFaceView(context, channel)
    }
}
