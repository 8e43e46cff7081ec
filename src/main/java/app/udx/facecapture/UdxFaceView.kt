/*
 * Hosts a camera face-capture view inside a Flutter screen and links it to Dart over a per-view
 * method channel. Dart sends "receiveFromFlutter" calls whose map payload picks setup, start or
 * stop. Setup stores a configuration, and start needs that configuration plus an attached Flutter
 * view with a lifecycle owner before it passes the configuration to the camera view. Results
 * return asynchronously: the first captured face image goes back as a Base64 JPEG through
 * "capturedImage", and failures go through "capturedImageError". A disposed flag shared by
 * release, stop and attach keeps the camera from being released twice or started after teardown.
 */
package app.udx.facecapture

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.platform.PlatformView
import java.io.ByteArrayOutputStream
import udxerror.CaptureError
import udxflow.observeResult
import udxmodel.UdxConfiguration
import udxmodel.UdxFaceData
import face.capture.view.CaptureView

internal class UdxFaceView(context: Context, private val channel: MethodChannel) : PlatformView, DefaultLifecycleObserver, MethodCallHandler {
    init {
        // Registers the handler during construction, so Dart can send calls as soon as the factory
        // returns this view.
        channel.setMethodCallHandler(this)
    }

    /**
     * Fills whatever size Flutter gives the platform view, and getView returns this same instance
     * for the whole life of the view.
     */
    private val cameraView = CaptureView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun getView(): View = cameraView

    /**
     * Null until a valid setup call arrives; each later setup replaces it, and startCapture
     * refuses to run while it is null.
     */
    private var udxConfiguration: UdxConfiguration? = null
    private var disposed = false
    /**
     * Set when the Flutter view attaches; detaching stops capture but leaves this flag true.
     */
    private var viewAttached = false
    /**
     * Taken from the attached view's tree and used both to observe the host lifecycle and as the
     * owner for the result observers.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Sends only the first image of the result; an empty image list is reported as error code 0
     * instead.
     */
    private fun handleFaceData(udxFaceData: UdxFaceData) {
        val bitmap = udxFaceData.faceImages.firstOrNull()
        if (bitmap == null) sendError(0) else sendCapturedImage(bitmap)
    }

    private fun handleError(error: CaptureError) {
        sendError(error.toPlatformError())
    }

    /**
     * Idempotent: the first call, from either dispose or onDestroy, stops and releases the camera,
     * and any later call returns at once.
     */
    private fun release() {
        if (disposed) return
        disposed = true
        cameraView.stopCapture()
        cameraView.release()
    }

    /**
     * Compresses at JPEG quality 100 and encodes without line breaks, so Dart receives one
     * unbroken Base64 string.
     */
    private fun encodeBitmap(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    override fun dispose() = release()

    /**
     * Turns the numeric code into a message and pushes it to Dart as a new call, not as a reply to
     * a pending call.
     */
    private fun sendError(code: Int) {
        val message = UdxError.getMessage(code)
        channel.invokeMethod("capturedImageError", message)
    }

    private fun sendCapturedImage(bitmap: Bitmap) {
        val encoded = encodeBitmap(bitmap)
        channel.invokeMethod("capturedImage", encoded)
    }

    /**
     * If any precondition is missing, this sends error code 0 and skips starting, for example when
     * start comes before setup or before the view has attached.
     */
    private fun startCapture() {
        val owner = lifecycleOwner
        val config = udxConfiguration
        if (owner == null || config == null || !viewAttached || disposed) {
            sendError(0)
            return
        }

        // Both handlers are registered against the view tree's lifecycle owner before the live
        // feed is initialized and started.
        cameraView.onFaceDataResult.observeResult(owner, ::handleFaceData)
        cameraView.onErrorThrowable.observeResult(owner, ::handleError)

        // Always uses the front camera with the most recently stored configuration.
        cameraView.initializeLiveFeed(config, CameraSelector.DEFAULT_FRONT_CAMERA)
        cameraView.startCapture()
    }

    /**
     * After disposal the camera is already released, so stopping is skipped.
     */
    private fun stopCapture() {
        if (disposed) return
        cameraView.stopCapture()
    }

    /**
     * Called when the host lifecycle ends, because attach registered this object as its observer,
     * and it tears down the camera even if dispose has not run.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
    }

    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
        if (disposed) return
        // Set before the owner lookup, so a failed lookup still leaves viewAttached true while
        // lifecycleOwner stays null, and start then keeps failing.
        viewAttached = true

        try {
            // A missing owner is thrown and caught below, which turns it into error code 0 sent to
            // Dart.
            lifecycleOwner = flutterView.findViewTreeLifecycleOwner()
                ?: throw IllegalStateException("We don't have a lifecycle owner here")
            lifecycleOwner?.lifecycle?.addObserver(this)
        } catch (e: Exception) {
            sendError(0)
        }
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
        // Detaching only stops capture; the camera is released later by dispose or onDestroy.
        stopCapture()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every command arrives under this one method name, and the actual command is read from
        // the payload's "method" key.
        if (call.method != "receiveFromFlutter") {
            result.notImplemented()
            return
        }

        val payload = call.arguments as? Map<*, *>
        val method = payload?.get("method")
        if (payload == null || method == null) {
            result.error("-1", "Error", null)
            return
        }

        when (method) {
            "setup" -> {
                val licenseKey = payload["licenseKey"] as? String
                // Accepts any Number because the codec may deliver Dart numbers as Integer or
                // Double; absent or non-numeric values become null and take the defaults below.
                val panThreshold = (payload["panThreshold"] as? Number)?.toFloat()
                val tiltThreshold = (payload["tiltThreshold"] as? Number)?.toFloat()
                val rollThreshold = (payload["rollThreshold"] as? Number)?.toFloat()
                val eyesClosedThreshold = (payload["eyesClosedThreshold"] as? Number)?.toFloat()
                val qualityThreshold = (payload["qualityThreshold"] as? Number)?.toFloat()
                val minEyeDistance = (payload["minEyeDistance"] as? Number)?.toFloat()
                val maxEyeDistance = (payload["maxEyeDistance"] as? Number)?.toFloat()
                val timeToCapture = (payload["timeToCapture"] as? Number)?.toFloat()
                val faceCropMarginsHorizontal = (payload["faceCropMarginsHorizontal"] as? Number)?.toFloat()
                val faceCropMarginsVertical = (payload["faceCropMarginsVertical"] as? Number)?.toFloat()

                // Only the license key is required, and a setup without it leaves any earlier
                // configuration in place.
                if (licenseKey == null) {
                    result.error("-1", "Error", null)
                    return
                }

                // Missing values fall back to fixed defaults, capture delay and timeout cannot be
                // set from Dart, and the single qualityThreshold sets both iris and face quality.
                // Crop margins are truncated to whole numbers, so 5.9 becomes 5.
                udxConfiguration = UdxConfiguration.Builder()
                    .withLicenseKey(licenseKey)
                    .withPanThreshold(panThreshold ?: 12f)
                    .withTiltThreshold(tiltThreshold ?: 10f)
                    .withRollThreshold(rollThreshold ?: 12f)
                    .withTimeToCapture(timeToCapture ?: 0.5f)
                    .withCaptureDelay(2f)
                    .withCaptureTimeout(Float.POSITIVE_INFINITY)
                    .withMaxEyeDistance(maxEyeDistance ?: 120f)
                    .withMinEyeDistance(minEyeDistance ?: 55f)
                    .withEyesClosedThreshold(eyesClosedThreshold ?: 0.7f)
                    .withIrisQualityThreshold(qualityThreshold ?: 0.3f)
                    .withFaceQualityThreshold(qualityThreshold ?: 0.3f)
                    .withFaceCropMarginsHorizontal(faceCropMarginsHorizontal?.toInt() ?: 5)
                    .withFaceCropMarginsVertical(faceCropMarginsVertical?.toInt() ?: 12)
                    .build()

                result.success(null)
                return
            }

            "start" -> {
                // Replies success even when preconditions fail; that failure reaches Dart
                // separately as a capturedImageError call.
                startCapture()
                result.success(null)
            }

            "stop" -> {
                stopCapture()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    companion object
}
