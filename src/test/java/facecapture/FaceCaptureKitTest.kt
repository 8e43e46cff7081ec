/*
 * Robolectric tests for face capture. They drive MLKitFaceCaptureAnalysisRequest and
 * FaceDetectionAnalyzer with fake faces placed on the detector, synthetic YUV frames and
 * checkerboard bitmaps, and record outcomes through a callbacks recorder. Detection runs on a
 * worker thread while the test thread idles the main looper, so listeners posted there can run.
 * The request's countdown timers live on the main looper clock, so idle() calls move the capture
 * timeout forward. The GreyJpegEncoder shadow stands in for the native YuvImage JPEG step, so YUV
 * frames can become bitmaps. Further tests cover the view model's capture count and stop rules,
 * licence checks and cropping.
 */
package facecapture

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import android.os.Looper
import android.util.SizeF
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import app.camera.CAPTURE_REQUEST_CONFIGURATOR_KEY
import app.camera.CaptureRequestConfigurator
import app.camera.captureRequestConfigurator
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import com.zenlabex.facemlkit.analyzer.FaceDetectionAnalyzer
import com.zenlabex.facemlkit.analyzer.MLKitFaceCaptureAnalysisRequest
import com.zenlabex.facemlkit.analyzer.MLKitFaceCaptureAnalyzerCallbacks
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory
import errors.CaptureException
import face.analysis.cropWithMargin
import face.capture.model.FaceCaptureException
import face.capture.model.FaceData
import face.capture.model.FaceProperties
import face.capture.model.FaceSettings
import face.capture.model.GeneralSettings
import face.capture.model.MLKitLicense
import image.toBitmap
import java.io.OutputStream
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@RunWith(RobolectricTestRunner::class)
class FaceCaptureKitTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Stores each error and each captured face in call order and ignores preview and bounds
     * callbacks, so tests can check the full history.
     */
    private class Recorder : MLKitFaceCaptureAnalyzerCallbacks {
        val errors = mutableListOf<FaceCaptureException>()
        val captured = mutableListOf<FaceData>()
        override fun onPreview(bitmap: Bitmap?, previewSize: SizeF) = Unit
        override fun onFaceCapturedSuccess(faceFrame: FaceData) { captured += faceFrame }
        override fun onError(error: FaceCaptureException) { errors += error }
        override fun onFaceBoundsChanged(faceBoundsChange: Pair<RectF, SizeF>?) = Unit
        override fun isFaceInBounds(inBounds: Boolean) = Unit
    }

    /**
     * Counts stopSearch calls and still runs the real stop.
     */
    private class ViewModel(app: Application) : FaceCaptureViewModel(app) {
        var stops = 0
        override fun stopSearch() {
            stops++
            super.stopSearch()
        }
    }

    /** A 1-pixel black and white checkerboard: bright enough and sharp. */
    private fun checkerboard(size: Int = 200) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until size) for (y in 0 until size) setPixel(x, y, if ((x + y) % 2 == 0) Color.WHITE else Color.BLACK)
    }

    /**
     * The defaults describe a face that passes every check in these tests, with a 100 x 100 box
     * centred in a 200 x 200 frame. The second landmark is placed eyesApart pixels to the right of
     * the first, at the same height.
     */
    private fun face(
        box: Rect = Rect(50, 50, 150, 150), yaw: Float = 2f, eyesApart: Float = 70f, leftEyeOpen: Float = 0.9f,
    ) = Face(
        box, trackingId = 7, headEulerAngleY = yaw, leftEyeOpenProbability = leftEyeOpen, rightEyeOpenProbability = 0.9f,
        landmarks = listOf(FaceLandmark(4, PointF(70f, 90f)), FaceLandmark(10, PointF(70f + eyesApart, 90f))),
    )

    /**
     * Moves the main looper clock forward by millis and runs every task that falls due in that
     * time. With 0 it runs only tasks already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Detection awaits its task and its main-thread listeners, so it may not run on the main thread. */
    private fun analyse(request: MLKitFaceCaptureAnalysisRequest, faces: List<Face>, bitmap: Bitmap = checkerboard()): Boolean {
        // The detector returns whatever faces are placed here, so each call sets exactly what
        // detection sees.
        request.faceDetectionManager.detector.placedFaces = faces
        var captured = false
        // captured is written on the worker thread. Once isAlive returns false, the thread's end
        // happens-before this read.
        val analysis = thread { captured = request.syncAnalysis(bitmap, 0) }
        // The worker waits on main-thread listeners, so the main looper has to keep being idled
        // until the worker finishes. Otherwise the two would deadlock.
        while (analysis.isAlive) { idle(0); Thread.sleep(1) }
        return captured
    }

    private fun awaitClosed(frame: Frame) {
        val deadline = System.currentTimeMillis() + 10_000
        // The loop stops after ten seconds without failing, and the assertions that follow catch a
        // frame that never closed.
        while (!frame.closed && System.currentTimeMillis() < deadline) { idle(0); Thread.sleep(5) }
    }

    /**
     * Every test request has a 10 000 ms timeout. The timers start here and the clock moves 1.1 s
     * before the request is used.
     */
    private fun request(recorder: Recorder, configure: MLKitFaceCaptureAnalysisRequest.Builder.() -> Unit = {}) =
        MLKitFaceCaptureAnalysisRequest.Builder()
            .setMLKitFaceCaptureAnalyzerCallbacks(recorder)
            .setTimeout(10_000)
            .apply(configure)
            .build().apply { startCountDownTimers(); idle(1_100) }

    @Test
    @Config(shadows = [GreyJpegEncoder::class])
    fun analyzerTakesACameraFrameWithAFaceWithinEveryThresholdToCapture() {
        val recorder = Recorder()
        val request = request(recorder)
        // The faces are placed before the analyzer is created, so every frame it converts shows
        // one default face.
        request.faceDetectionManager.detector.placedFaces = listOf(face())
        val analyzer = FaceDetectionAnalyzer.create(request)
        val checkerboard = { x: Int, y: Int -> if ((x + y) % 2 == 0) 255 else 0 }

        analyzer.pause()
        // While paused, the analyzer closes a frame straight away without analysing it.
        val dropped = Frame(YuvImage(200, 200, checkerboard)).also { analyzer.analyze(it) }
        assertTrue(dropped.closed)
        analyzer.resume()
        // a frame without a media image fails to convert; the analyzer still takes the next one
        awaitClosed(Frame(null).also { analyzer.analyze(it) })
        val frame = Frame(YuvImage(200, 200, checkerboard)).also { analyzer.analyze(it) }
        // The checkerboard luma is grey after conversion, and it gives the luminosity and
        // sharpness the capture needs.
        awaitClosed(frame)

        // The failed Frame(null) reports no error to the callbacks.
        assertEquals(emptyList<FaceCaptureException>(), recorder.errors)
        val faceData = recorder.captured.single()
        // 5% and 12% margins around the 100 x 100 box
        assertEquals(110 to 124, faceData.croppedFaceData.width to faceData.croppedFaceData.height)
        assertEquals(7, faceData.trackingId)
        // Values from the checkerboard pass the 0.3 bound for both luminosity and sharpness.
        assertTrue(faceData.properties.imageLuminosity!! > 0.3f && faceData.properties.imageSharpness!! > 0.3f)
    }

    @Test
    fun eachBrokenRuleGivesItsCodeAndTimeoutComesLast() {
        val recorder = Recorder()
        val request = request(recorder) {
            // The frame rect ends at x = 160. A box shifted to 100..200 crosses it, while the
            // default box at 50..150 stays inside.
            setPreviewSize(SizeF(200f, 200f)).setIsFrontCamera(false).setFrameRect(Rect(0, 0, 160, 200))
        }
        // A flat grey bitmap has no edges, so this case fails on image quality, not on face
        // geometry.
        val grey = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // a capture returns true once its listener has run
        assertTrue(analyse(request, listOf(face())))
        // idle(400) after each analysis moves the clock on before the next frame.
        idle(400)
        // Each case breaks one rule relative to the default face: no face, two faces, a box past
        // the frame rect, a yaw of -30, eyes 130 or 40 apart instead of 70, a left eye at 0.2, or
        // a grey image. The last case waits 10 s, past the request's 10 000 ms timeout, and
        // expects 4001.
        val cases = listOf(
            4002 to { analyse(request, emptyList()) },
            4003 to { analyse(request, listOf(face(), face())) },
            4004 to { analyse(request, listOf(face(box = Rect(100, 50, 200, 150)))) },
            4005 to { analyse(request, listOf(face(yaw = -30f))) },
            4006 to { analyse(request, listOf(face(eyesApart = 130f))) },
            4007 to { analyse(request, listOf(face(eyesApart = 40f))) },
            4008 to { analyse(request, listOf(face(leftEyeOpen = 0.2f))) },
            4009 to { analyse(request, listOf(face()), grey) },
            4001 to { idle(10_000); analyse(request, listOf(face())) },
        )
        for ((code, run) in cases) {
            run()
            // Only the newest error is checked, so a case that raised no error would fail here
            // because the previous case's code would still be last.
            assertEquals(code, recorder.errors.last().code)
            idle(400)
        }
        // Exactly one error per case, and the only capture is the first analysis.
        assertEquals(cases.size, recorder.errors.size)
        assertEquals(1, recorder.captured.size)
    }

    @Test
    fun viewModelKeepsFramesUpToTotalCapturesAndStopsOnTimeout() {
        val viewModel = ViewModel(app)
        viewModel.setSettings(GeneralSettings.GeneralSettingsBuilder().setTotalCaptures(2).build())
        val handedOn = mutableListOf<List<FaceData>>()
        // The immediate Main dispatcher starts collecting at once on the main looper. idle(0) then
        // delivers any emission.
        CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.faceChannel.collect { handedOn += it } }
        val bitmap = checkerboard(10)
        // One FaceData is reused for every capture, because only counts are checked.
        val frame = FaceData(-1, bitmap, Rect(), bitmap, Date(), FaceProperties())

        viewModel.onFaceCapturedSuccess(frame)
        idle(0)
        // With setTotalCaptures(2), one capture is not enough to hand frames on.
        assertTrue(handedOn.isEmpty())
        // the search goes on for the second capture
        assertEquals(0, viewModel.stops)
        // The count reaches 2 and then goes past it. The kept list stays at 2 frames, and
        // stopSearch runs for each of these two captures, so stops goes from 0 to 2.
        repeat(2) { viewModel.onFaceCapturedSuccess(frame) }
        idle(0)
        assertEquals(2, viewModel.faceFrames.get()!!.size)
        assertEquals(2, handedOn.last().size)
        assertEquals(2, viewModel.stops)

        // A bad-pose error leaves the search running, so stops is still 2.
        viewModel.onError(FaceCaptureThrowableFactory.createErrorBadPose(frame, FaceSettings()))
        idle(0)
        assertEquals(2, viewModel.stops)
        // A timeout error stops the search once more, which makes 3.
        viewModel.onError(FaceCaptureThrowableFactory.createErrorTimeout(60_000))
        idle(0)
        assertEquals(3, viewModel.stops)
    }

    @Test
    fun licenceRefusesEveryKeyBeforeBinding() {
        val viewModel = ViewModel(app)
        val errors = mutableListOf<CaptureException>()
        CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.errorChannel.collect { errors += it } }
        // bindCamera gets a null first argument. The licence check fails before anything uses it,
        // so no camera is bound.
        val bind = { viewModel.bindCamera(null, CameraSelector.DEFAULT_FRONT_CAMERA, ImageAnalysis.Builder(), ImageCapture.Builder()) }

        bind()
        viewModel.setSettings(GeneralSettings.GeneralSettingsBuilder().setLicenseKey("a-key").build())
        bind()

        // No key gives the missing-key message. A key that cannot be decoded gives the decoding
        // message. Both use code 4014.
        assertEquals(listOf("License Key is missing.", "License decoding error"), errors.map { it.message })
        assertTrue(errors.all { (it as FaceCaptureException).code == 4014 })
    }

    @Test
    fun licenceModelChecksDateAndAppAndConfigKeepsItsConfigurator() {
        // valid has a far-future date and this app's package id. expired has a past date and
        // another id, so it fails both checks.
        val valid = MLKitLicense.parseLicense("""{"validityDate":"2999-01-01","bundleIds":["${app.packageName}"]}""")
        val expired = MLKitLicense.parseLicense("""{"validityDate":"2000-01-01T00:00:00Z","bundleIds":["other"]}""")
        assertEquals(listOf(true, true, false, false),
            listOf(valid.isNotExpired(), valid.isAppAllowed(app), expired.isNotExpired(), expired.isAppAllowed(app)))

        val configurator = object : CaptureRequestConfigurator {}
        val config = CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .apply { mutableConfig.insertOption(CAPTURE_REQUEST_CONFIGURATOR_KEY, configurator) }.build()
        assertEquals(configurator, config.captureRequestConfigurator)
    }

    /** A YUV_420_888 frame with a packed Y plane and interleaved chroma planes, as cameras give. */
    private class YuvImage(private val w: Int, private val h: Int, luma: (Int, Int) -> Int) : Image() {
        /**
         * Row-major luma with width w: byte i holds luma(i % w, i / w).
         */
        private val y = ByteBuffer.wrap(ByteArray(w * h) { luma(it % w, it / w).toByte() })
        /**
         * Each chroma value is 128, the neutral midpoint, so converted pixels carry only the luma
         * as grey.
         */
        private val chroma = ByteArray(w * h / 2) { 128.toByte() }
        private fun plane(buffer: ByteBuffer, row: Int, pixel: Int) = object : Plane() {
            override fun getRowStride() = row
            override fun getPixelStride() = pixel
            override fun getBuffer() = buffer
        }
        init { mIsImageValid = true }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        /**
         * U and V share one buffer and start one byte apart, each with pixel stride 2, which gives
         * the interleaved chroma layout. Each view is one byte short so neither reads past the
         * array.
         */
        override fun getPlanes(): Array<Plane> = arrayOf(
            plane(y, w, 1), plane(ByteBuffer.wrap(chroma, 0, chroma.size - 1).slice(), w, 2),
            plane(ByteBuffer.wrap(chroma, 1, chroma.size - 1).slice(), w, 2),
        )
        override fun close() = Unit
    }

    private class Frame(private val image: Image?) : ImageProxy {
        @Volatile
        var closed = false
        override fun close() { closed = true }
        /**
         * These getters use image!!, so a Frame(null) throws on any of them. The analyzer test
         * relies on that to make conversion fail.
         */
        override fun getCropRect() = image!!.cropRect
        override fun setCropRect(rect: Rect?) = Unit
        override fun getFormat() = image!!.format
        override fun getHeight() = image!!.height
        override fun getWidth() = image!!.width
        /**
         * Planes are only exposed through the wrapped Image, not through the proxy.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImage() = image
        override fun getImageInfo() = object : ImageInfo {
            override fun getTagBundle() = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
    }

    @Test
    fun cropOfAFaceReachingPastTheLeftAndTopEdgesStaysInTheBitmap() {
        // The box reaches 50 pixels past the left and top edges of the 100 x 100 bitmap. The crop
        // still has to fit inside the bitmap, which gives 82 x 82.
        val crop = checkerboard(100).cropWithMargin(Rect(-50, -50, 60, 60), 10, 10)
        assertEquals(82 to 82, crop.width to crop.height)
    }

    @Test
    @Config(shadows = [GreyJpegEncoder::class])
    fun yuvImageConvertsToABitmapOfItsSize() {
        val bitmap = YuvImage(64, 48) { x, y -> (y * 64 + x) % 251 }.toBitmap()
        assertEquals(64 to 48, bitmap.width to bitmap.height)
        // Y of pixel (10, 2) is (2 * 64 + 10) % 251
        assertEquals(138f, Color.red(bitmap.getPixel(10, 2)).toFloat(), 3f)
    }
}

/**
 * Android's JPEG encoder for YuvImage is native and Robolectric runs none: this one writes the
 * NV21 luma as a grey JPEG.
 */
@Implements(android.graphics.YuvImage::class)
class GreyJpegEncoder {
    @RealObject
    private lateinit var real: android.graphics.YuvImage

    @Implementation
    fun compressToJpeg(rect: Rect, quality: Int, stream: OutputStream): Boolean {
        val pixels = IntArray(rect.width() * rect.height()) { i ->
            val luma = real.yuvData[(rect.top + i / rect.width()) * real.width + rect.left + i % rect.width()].toInt() and 0xFF
            Color.rgb(luma, luma, luma)
        }
        return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
