package facecapture

import android.app.Application
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.SizeF
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.zenlabex.facemlkit.analyzer.FaceDetectionAnalyzer
import com.zenlabex.facemlkit.analyzer.MLKitFaceCaptureAnalysisRequest
import com.zenlabex.facemlkit.analyzer.MLKitFaceCaptureAnalyzerCallbacks
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory
import camera.BaseViewModel
import errors.CaptureException
import logging.Logger
import face.capture.model.CaptureSettings
import face.capture.model.FaceCaptureException
import face.capture.model.FaceData
import face.capture.model.FaceSettings
import face.capture.model.GeneralSettings
import face.capture.model.MLKitLicense
import security.KeyProvider
import util.LicenseDecoder
import util.trackingIdsOf
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Base class for the face capture ViewModels.
 *
 * This class handles the [FaceDetectionAnalyzer] and the [MLKitFaceCaptureAnalysisRequest] including
 * the callback [MLKitFaceCaptureAnalyzerCallbacks].
 *
 * At the same time this class hosts the search logic, which starts in [startSearch].
 *
 * @property application used for the license validation.
 */
abstract class FaceCaptureViewModel(
    private val application: Application,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel(application), MLKitFaceCaptureAnalyzerCallbacks {
    /**
     * Defaults from the builder apply until setSettings is called.
     */
    private var settings: GeneralSettings = GeneralSettings.GeneralSettingsBuilder().build()
    val faceFrames = AtomicReference<List<FaceData>?>()

    override val tag: String = TAG

    private var faceDetectionAnalyzer: FaceDetectionAnalyzer? = null
    private var analysisRequest: MLKitFaceCaptureAnalysisRequest? = null
    private val exceptionHandler = CaptureErrorHandler()
    /**
     * SupervisorJob keeps one failing child from cancelling the others. Its failures go to
     * CaptureErrorHandler instead.
     */
    private val scope = CoroutineScope(ioDispatcher + exceptionHandler + SupervisorJob())

    private val faceInBounds = MutableStateFlow(false)
    private val searching = MutableStateFlow(false)
    private val faceBounds =
        MutableStateFlow<Pair<Pair<RectF, SizeF>?, List<Int>>>(Pair(null, emptyList()))

    /**
     * The extra buffer of one lets tryEmit succeed without suspending. Bitmaps emitted with no
     * collector are dropped.
     */
    val previewChannel = MutableSharedFlow<Bitmap>(extraBufferCapacity = 1)

    /**
     * The builder is made once and reused across binds, and only the front-camera flag is set per
     * bind.
     */
    private val requestBuilder: MLKitFaceCaptureAnalysisRequest.Builder by lazy {
        createRequestBuilder()
    }

    protected var faceCount: Int? = null
    protected var previewBitmap: Bitmap? = null
    protected var frameIndex: Int? = null
    val faceChannel = MutableSharedFlow<List<FaceData>>(extraBufferCapacity = 1)

    /**
     * Set search configurations for the views.
     *
     * @param [settings] customize configuration for the search.
     */
    fun setSettings(settings: GeneralSettings?) {
        // Passing null throws and leaves the current settings unchanged.
        if (settings == null) {
            throw NullPointerException("GeneralSettings is null.")
        }
        this.settings = settings
    }

    /**
     * Face and capture settings for the analysis requests of the next [bindCamera].
     */
    fun setSettings(faceSettings: FaceSettings, captureSettings: CaptureSettings) {
        requestBuilder.setFaceSettings(faceSettings).setCaptureSettings(captureSettings)
    }

    /**
     * Binds camera to the [LifecycleOwner] and a new [FaceDetectionAnalyzer].
     *
     * License errors are emitted to the error flow instead of being thrown.
     *
     * @param [lifecycleOwner] [LifecycleOwner].
     * @param [cameraSelector] [CameraSelector].
     * @param [imageAnalysisBuilder] [ImageAnalysis.Builder]
     * @param [imageCaptureBuilder] [ImageCapture.Builder] if Capture camera used.
     */
    @Synchronized
    open fun bindCamera(
        lifecycleOwner: LifecycleOwner?,
        cameraSelector: CameraSelector,
        imageAnalysisBuilder: ImageAnalysis.Builder,
        imageCaptureBuilder: ImageCapture.Builder,
    ) {
        try {
            validateLicense()
        } catch (e: FaceCaptureException) {
            // A license failure is reported through the error flow and nothing gets bound, so the
            // analyzer and request stay as they were. Callers get no exception from this method.
            errorChannelPrivate.tryEmit(e)
            return
        }

        // Only DEFAULT_FRONT_CAMERA counts as front; any other selector is treated as not front.
        val isFrontCamera = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
        // Each instance of MLKitFaceCaptureAnalysisRequest is paired with the single instance
        // of FaceDetectionAnalyzer.
        val request = requestBuilder.setIsFrontCamera(isFrontCamera).build()
        // The request is kept so that startSearch, stopSearch and release can drive its countdown
        // timers.
        analysisRequest = request
        val analyzer = FaceDetectionAnalyzer.create(request)
        faceDetectionAnalyzer = analyzer

        bindCameraUseCases(
            lifecycleOwner,
            cameraSelector,
            analyzer,
            imageAnalysisBuilder,
            imageCaptureBuilder
        )

        // The analyzer stays paused until the search starts.
        faceDetectionAnalyzer?.pause()
    }

    private fun pauseAnalyzer() {
        faceDetectionAnalyzer?.pause()
    }

    private fun resumeAnalyzer() {
        faceDetectionAnalyzer?.resume()
    }

    /**
     * FrameData holds the current frame's face information. It uses Atomic object to make thread
     * safe.
     * AtomicReference applies a lambda on existing value and sets the new value.
     */
    open fun addFrame(faceDataFrame: FaceData) {
        faceFrames.getAndUpdate { currentList ->
            val currentFrameData = currentList?.toMutableList() ?: mutableListOf()
            // add new frame if current frame size is less than face count.
            if (currentFrameData.size < settings.totalCaptures) {
                currentFrameData.add(faceDataFrame)
            }

            // when frame limit reached set the face capture response
            if (currentFrameData.size == settings.totalCaptures) {
                Logger.info(TAG, "Face Captured Size: ${currentFrameData.size} ")
                // tryEmit never suspends. With no collector the list is not kept by faceChannel,
                // and it stays only in faceFrames.
                faceChannel.tryEmit(currentFrameData)
            }
            currentFrameData
        }
    }

    /**
     * Start the search with configured settings.
     */
    open fun startSearch() {
        Logger.debug(tag, "startSearch::executed")
        // The flag is set and the old frames are cleared before timers start and the analyzer
        // resumes. Frames from an earlier search therefore never count toward this one.
        searching.value = true
        resetSearch()
        analysisRequest?.startCountDownTimers()
        resumeAnalyzer()
    }

    /**
     * Release [FaceDetectionAnalyzer] and others
     */
    fun release() {
        // stopSearch pauses the analyzer and cancels the timers before the analyzer is cleared and
        // the request released. The camera is unbound last.
        stopSearch()
        imageAnalysis?.clearAnalyzer()
        analysisRequest?.cancelAndRelease()
        analysisRequest = null
        unbindCamera()
    }

    /**
     * Stop the search.
     */
    open fun stopSearch() {
        Logger.debug(tag, "stopSearch::executed")
        pauseAnalyzer()
        resetState()
        analysisRequest?.cancelCountDownTimers()
        searching.value = false
    }

    override fun onCleared() {
        // This scope is not viewModelScope, so it has to be cancelled here.
        scope.cancel()
        super.onCleared()
    }

    // Used to observe face bounds for internal logic
    override fun isFaceInBounds(inBounds: Boolean) {
        faceInBounds.value = inBounds
    }

    /**
     * Part of MLKitFaceCaptureAnalyzerCallbacks.
     * Emits the error and updates the search state depending on the error code.
     */
    override fun onError(error: FaceCaptureException) {
        Logger.error(tag, "error", error)
        // The tracking ids come from the first captured frame and are empty when no frame exists
        // yet.
        val firstFrame = faceFrames.get()?.firstOrNull()
        val list = firstFrame?.let { trackingIdsOf(it.trackingId) } ?: emptyList()
        errorChannelPrivate.tryEmit(error)
        when (error.code) {
            // Code 4001 ends the search, with stopSearch run on mainDispatcher instead of the
            // calling thread. Codes other than 4001 and 4002 are only emitted.
            4001 -> viewModelScope.launch(mainDispatcher) {
                stopSearch()
            }
            // Code 4002 clears the bounds but keeps the tracking ids of the first captured frame.
            4002 -> faceBounds.value =
                Pair(null, list)
        }
    }

    /**
     * Part of MLKitFaceCaptureAnalyzerCallbacks.
     * Pairs the new face bounds with the tracking ids of the first captured frame.
     */
    override fun onFaceBoundsChanged(faceBoundsChange: Pair<RectF, SizeF>?) {
        val firstFrame = faceFrames.get()?.firstOrNull()
        val list = firstFrame?.let { trackingIdsOf(it.trackingId) } ?: emptyList()
        faceBounds.value = Pair(faceBoundsChange, list)
    }

    /**
     * Part of MLKitFaceCaptureAnalyzerCallbacks.
     * Adds the valid face to a [List] and emits the value.
     */
    override fun onFaceCapturedSuccess(faceFrame: FaceData) {
        addFrame(faceFrame)
        // The frame is added synchronously first, so the list is complete before the posted
        // stopSearch resets state. The search goes on until totalCaptures frames are kept.
        if ((faceFrames.get()?.size ?: 0) < settings.totalCaptures) return
        viewModelScope.launch(mainDispatcher) {
            stopSearch()
        }
    }

    /**
     * Part of MLKitFaceCaptureAnalyzerCallbacks.
     * Emits the preview bitmap when there is one.
     */
    override fun onPreview(bitmap: Bitmap?, previewSize: SizeF) {
        bitmap?.let {
            previewChannel.tryEmit(bitmap)
        }
    }

    /**
     * Validate license by decoding key
     * Any failure while decoding is reported as a license decoding error.
     *
     * Check for date: current date inside the range.
     * Check for packageID with context.
     *
     * @throws FaceCaptureException
     */
    @Throws(FaceCaptureException::class)
    fun validateLicense() {
        val validLicenseKey = settings.licenseKey
            ?: throw FaceCaptureThrowableFactory.createLicenseError("License Key is missing.")
        // Only decoding and parsing are wrapped, so every failure there becomes the decoding
        // error. The expiry and app checks sit outside so their own messages are not replaced.
        val validLicense = try {
            val validLicenseContent = LicenseDecoder.decode(
                validLicenseKey,
                KeyProvider.getInstance().licenseSecret
            )
            Logger.debug(tag, validLicenseContent)
            MLKitLicense.parseLicense(validLicenseContent)
        } catch (e: Throwable) {
            throw FaceCaptureThrowableFactory.createLicenseError("License decoding error", e)
        }
        if (!validLicense.isNotExpired()) {
            throw FaceCaptureThrowableFactory.createLicenseError("License date expired.")
        }
        if (!validLicense.isAppAllowed(application.applicationContext)) {
            throw FaceCaptureThrowableFactory.createLicenseError("License bundle id is not valid.")
        }
    }

    /**
     * Reset face state to start the fresh search.
     */
    private fun resetSearch() {
        // Only a new search clears the captured frames. resetState, which stopSearch also uses,
        // leaves them in place so results are still readable after the search stops.
        faceFrames.set(null)
        resetState()
    }

    /**
     * Reset other properties to their initial values.
     */
    private fun resetState() {
        faceCount = null
        previewBitmap = null
        frameIndex = null
        faceInBounds.value = false
        faceBounds.value = Pair(null, emptyList())
    }

    /**
     * Builder with accurate performance, all landmarks and all classifications.
     */
    private fun createRequestBuilder() =
        MLKitFaceCaptureAnalysisRequest.Builder()
            .setMLKitFaceCaptureAnalyzerCallbacks(this)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)


    fun hasEnoughFaces(): Boolean {
        val faceFramesSize = faceFrames.get()?.size
        // This is false before any frame is captured, when the list is null.
        return faceFramesSize != null && faceFramesSize == settings.totalCaptures
    }

    companion object {
        private val TAG = FaceCaptureViewModel::class.java.simpleName
    }

    /**
     * Intercepts the exceptions thrown in the view models suspended functions.
     */
    private inner class CaptureErrorHandler : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // A CaptureException is forwarded as is, and any other throwable is wrapped as an
            // unknown error.
            when (exception) {
                is CaptureException -> errorChannelPrivate.tryEmit(exception)
                else -> errorChannelPrivate.tryEmit(
                    FaceCaptureThrowableFactory.createUnknownError(
                        "Unknown Error", exception
                    )
                )
            }
        }
    }
}
