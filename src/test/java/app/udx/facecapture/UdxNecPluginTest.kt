/*
 * Drives UdxNecPlugin through a real FlutterEngine under Robolectric. Before each test the plugin
 * is attached to an activity, platform view 3 is created from the udx_nec factory, and every
 * method the view sends back on channel udx_nec/3 is logged in calls. Commands go out as
 * receiveFromFlutter calls whose payload map names the method, and send idles the main looper so
 * the answer is in before it returns. Private fields are read by reflection to check the view's
 * configuration and its view model's lifetime.
 */
package app.udx.facecapture

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.util.Base64
import androidx.activity.ComponentActivity
import com.zenlabex.udxcustomkit.CaptureConfigManager
import config.KitConfig
import face.capture.model.FaceData
import face.capture.model.FaceProperties
import facecapture.FaceCaptureViewModel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import udxmodel.UdxConfiguration

@RunWith(RobolectricTestRunner::class)
class UdxNecPluginTest {
    private val calls = mutableListOf<Pair<String, Any?>>()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    private lateinit var activity: ComponentActivity
    private lateinit var messenger: BinaryMessenger
    private lateinit var view: PlatformView

    @Before
    fun attach() {
        activity = controller.setup().get()
        val engine = FlutterEngine(activity)
        messenger = engine.binaryMessenger
        // Only calls on this view's channel are logged, and the reply argument is ignored.
        messenger.setDartSide { channel, call, _ -> if (channel == "udx_nec/3") calls += call.method to call.arguments }
        engine.plugins.add(UdxNecPlugin())
        engine.plugins.attachToActivity(activity)
        // The view is created with id 3, the number in the channel name that send and the
        // Dart-side filter use.
        view = engine.platformViewRegistry.getFactory("udx_nec").create(activity, 3, null)
    }

    /** Sends one command on the view's channel; gives null on success, else the error code it answers. */
    private fun send(method: String, vararg args: Pair<String, Any?>, topMethod: String = "receiveFromFlutter"): String? {
        // Stays "no reply" if the call is never answered, so a missing answer shows up as that
        // code.
        var answer: String? = "no reply"
        val payload = mapOf("method" to method, *args)
        messenger.callFromDart("udx_nec/3", MethodCall(topMethod, payload), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = null }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() { answer = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    private fun setupAndStart() {
        assertNull(send("setup", "licenseKey" to "any-key", "panThreshold" to 20.0))
        activity.setContentView(view.view)
        view.onFlutterViewAttached(view.view)
        // The answer to start is not checked here; its outcome is read from calls.
        send("start")
    }

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun commandsAnswerFromBehindTheLicence() {
        // After attach the kit's context is already set.
        assertNotNull(KitConfig.context)
        CaptureConfigManager.getInstance()

        // Before setup, start still answers success but reports the message of error 0 to Flutter
        // as capturedImageError.
        assertNull(send("start"))
        assertEquals(listOf("capturedImageError" to UdxError.getMessage(0)), calls)
        // setup without a licenseKey is answered with error code -1.
        assertEquals("-1", send("setup", "panThreshold" to 20.0))
        // Only the top-level method receiveFromFlutter is handled; any other top-level method is
        // answered notImplemented.
        assertEquals("notImplemented", send("start", topMethod = "other"))

        setupAndStart()
        // Flutter sends doubles; the threshold still reaches the configuration.
        assertEquals(20f, (field(view, "udxConfiguration") as UdxConfiguration).panThreshold)
        // The last report after setup and start is the message of error 4014.
        assertEquals("capturedImageError" to UdxError.getMessage(4014), calls.last())

        // The owner's end releases the view; a later start is refused and dispose does no more.
        assertNull(send("stop"))
        // Destroying the owning activity clears the view's viewModel field, as checked next.
        controller.destroy()
        assertNull(field(view.view, "viewModel"))
        calls.clear()
        send("start")
        // dispose after the owner is gone adds nothing, so calls holds only the refused start's
        // error 0.
        view.dispose()
        assertEquals(listOf("capturedImageError" to UdxError.getMessage(0)), calls)
    }

    @Test
    fun capturedFaceReachesFlutterOnceAsOneLineJpeg() {
        setupAndStart()
        send("start")
        // The view model is read by reflection so a capture can be fed to it directly.
        val model = field(view.view, "viewModel") as FaceCaptureViewModel
        val picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        val face = Bitmap.createBitmap(16, 20, Bitmap.Config.ARGB_8888)
        model.onFaceCapturedSuccess(
            FaceData(1, picture, Rect(0, 0, 16, 20), face, Date(), FaceProperties.FacePropertiesBuilder().build())
        )
        // Idling lets anything the capture posted to the main looper run before calls is read.
        shadowOf(Looper.getMainLooper()).idle()

        val images = calls.filter { it.first == "capturedImage" }
        assertEquals(1, images.size)
        val image = images[0].second
        // A newline-free string shows the image was Base64-encoded without line wrapping.
        assertFalse((image as String).contains('\n'))
        val bytes = Base64.decode(image, Base64.DEFAULT)
        // The bytes FF D8 are the JPEG start-of-image marker, so the decoded image is a JPEG.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
    }

    @Test
    fun configurationChangesReachTheListener() {
        var heard: Configuration? = null
        // The builder's listener receives what CaptureConfigManager.onConfigurationChanged
        // forwards, and assertSame shows it is the very Configuration object passed in.
        KitConfig.init(activity, KitConfig.Builder().setListener { heard = it })
        val changed = Configuration()
        CaptureConfigManager.onConfigurationChanged(changed)
        assertSame(changed, heard)
    }
}
