/*
 * Runs each camera frame through an ML Kit face detector and turns the result into one verdict per
 * checked frame: either a success carrying extracted face data or a specific error, delivered
 * through weakly held callbacks. The synchronous analysis entry points block the calling thread
 * until the detector's listeners have run, then return whether the frame produced a capture. Three
 * countdown timers gate the checks through two shared atomic flags. An initial delay and a
 * time-to-capture pause decide when a frame is checked, and a timeout turns later checks into
 * timeout errors. Checks begin only after startCountDownTimers has run its initial delay.
 */
package com.zenlabex.facemlkit.analyzer

import analysis.AnalysisRequest
import reference.toWeakReference
import logging.Logger
import detection.FaceDetectorManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.SizeF
import androidx.annotation.Keep
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory
import face.analysis.convertToFaceImage
import face.analysis.cropWithMargin
import face.analysis.describeEyeOpenThreshold
import face.analysis.describeEyeProbabilities
import face.analysis.describeEyesDistance
import face.analysis.describeHeadPose
import face.analysis.describeHeadPoseThresholds
import face.analysis.describeImageQuality
import face.analysis.describeTooCloseThreshold
import face.analysis.describeTooFarThreshold
import face.analysis.toBitmap
import face.capture.model.CaptureSettings
import face.capture.model.FaceData
import face.capture.model.FaceDataFactory
import face.capture.model.FaceSettings
import image.mapRect
import image.rotateDegrees
import image.asSizeF
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The detector options are built once in init, while the threshold checks read captureSettings and
 * faceSettings again on every checked frame.
 */
@Keep
class MLKitFaceCaptureAnalysisRequest private constructor(
    private val captureSettings: CaptureSettings,
    private val faceSettings: FaceSettings,
    private val callbacks: WeakReference<MLKitFaceCaptureAnalyzerCallbacks>?,
) : AnalysisRequest {

    /**
     * Set to the class's simple name, so every instance reports the same ID.
     */
    override val requestID: String
    /**
     * Built once in init from captureSettings; cancelAndRelease closes its detector.
     */
    val faceDetectionManager: FaceDetectorManager

    /**
     * Each start method cancels the old timer before creating a new one, so at most one timer of
     * each kind is started from this class at a time.
     */
    private var initialDelayCountDownTimer: CountDownTimer? = null
    private var timeoutCountDownTimer: CountDownTimer? = null
    private var timeToCaptureCountDownTimer: CountDownTimer? = null

    /**
     * Starts true, so no frame is checked until the initial delay timer finishes. A checked frame
     * sets it back to true through getAndSet, and only a timer's onFinish clears it, so at most
     * one frame is checked per timer period.
     */
    private val isSkippingChecks = AtomicBoolean(true)
    /**
     * Set when the timeout timer finishes; from then on every checked frame reports a timeout
     * error until cancelCountDownTimers or cancelAndRelease clears it.
     */
    private val isTimeoutFinish = AtomicBoolean(false)

    init {
        val faceDetectorOptions = FaceDetectorOptions.Builder()
            .setContourMode(captureSettings.contourMode)
            .setClassificationMode(captureSettings.classificationMode)
            .setLandmarkMode(captureSettings.landmarkMode)
            .setPerformanceMode(captureSettings.performanceMode)
            .setMinFaceSize(captureSettings.minFaceSize)

        // Tracking is added to the options only when enabled in the settings.
        if (captureSettings.isTrackingEnable) {
            faceDetectorOptions.enableTracking()
        }

        faceDetectionManager = FaceDetectorManager(faceDetectorOptions)

        requestID = MLKitFaceCaptureAnalysisRequest::class.java.simpleName
    }

    override fun syncAnalysis(imageProxy: ImageProxy): Boolean {
        // Read before conversion and passed on, so the bitmap path can rotate the frame and give
        // the detector the same rotation.
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
        return syncAnalysis(
            imageProxy.convertToFaceImage().toBitmap(),
            rotationDegrees
        )
    }

    /**
     * Returns true only when the frame passed every check and onFaceCapturedSuccess was called.
     * Skipped frames, reported errors, detector failure or cancellation, and exceptions all give
     * false.
     */
    override fun syncAnalysis(bitmap: Bitmap, rotationDegrees: Int): Boolean {
        var isSuccess = false
        try {
            // Taken from the unrotated bitmap; this size is what onPreview receives and what
            // mapRect uses as the image size.
            val sourceImageSizeF = bitmap.asSizeF

            // The rotated copy is what the preview shows and what the face is cropped from, while
            // the detector receives the original bitmap together with the rotation.
            val rotatedBitmap = bitmap.rotateDegrees(rotationDegrees)

            // Sent on every frame, before detection, whether or not checks run.
            callbacks?.get()?.run {
                onPreview(rotatedBitmap, sourceImageSizeF)
            }

            // Completed by the last listener, with the flag the success listener sets
            val listenersRun = TaskCompletionSource<Boolean>()
            faceDetectionManager.detector.process(bitmap, rotationDegrees)
                .addOnSuccessListener { faces ->
                    val face = faces.firstOrNull()

                    // Evaluated before the skip check, so the bounds callbacks fire on every frame
                    // that has a face, even while checks are skipped.
                    val isFaceInBounds = isFaceInBounds(
                        face,
                        sourceImageSizeF,
                        rotationDegrees,
                        captureSettings
                    )

                    try {

                        // getAndSet both tests and consumes the permission to check: if the flag
                        // was false, it becomes true here, and only a timer's onFinish clears it
                        // again.
                        if (isSkippingChecks.getAndSet(true)) {
                            Logger.debug(TAG, "-- Skipping Checks")
                            return@addOnSuccessListener
                        }

                        Logger.debug(TAG, "-- Checking")
                        // Restarts the pause before the next checked frame; with
                        // timeToCaptureMillis at 500, frames arriving during the next 500 ms are
                        // skipped.
                        startTimeToCaptureCountDownTimer()

                        // Null when there is no face or when cropping throws.
                        val croppedFaceBitmap = getCroppedBitmap(rotatedBitmap, face?.boundingBox)

                        // Grayscale conversion is used only when isFrontCamera is exactly true;
                        // null counts as false.
                        val faceData = FaceDataFactory.extractFaceData(
                            detectedFace = face,
                            originalBitmap = rotatedBitmap,
                            croppedBitmap = croppedFaceBitmap,
                            convertToGrayscale = captureSettings.isFrontCamera == true
                        )

                        // When the callbacks object is gone, no outcome is reported and isSuccess
                        // stays false.
                        callbacks?.get()?.let { callback ->

                            when {
                                // Branches are tried in order and only the first match is
                                // reported. A timeout therefore hides every other problem, and a
                                // frame with two faces is reported as such even if its pose is
                                // also bad.
                                isTimeoutFinish.get() ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorTimeout(captureSettings.timeoutMillis))
                                faces.size > 1 ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorMoreThanOneFaceDetected())
                                // A missing face fails here only when the bounds check is enabled,
                                // since isFaceInBounds returns false for a null face.
                                isFaceNotInBounds(isFaceInBounds) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorNoFaceInFrame(rotatedBitmap))
                                isNotGoodPose(faceData) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorBadPose(faceData, faceSettings))
                                // Too close is tested before too far, so an invalid eye distance
                                // is always reported as too close.
                                isTooClose(faceData) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorTooClose(faceData, faceSettings))
                                isTooFarAway(faceData) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorTooFarAway(faceData, faceSettings))
                                isEyeClosed(faceData) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorClosedEyes(faceData, faceSettings))
                                // The or short-circuits: when sharpness is bad, luminosity is
                                // neither evaluated nor logged.
                                isImageBadSharpness(faceData) || isImageBadLuminosity(faceData) ->
                                    callback.onError(FaceCaptureThrowableFactory.createErrorBadQuality(
                                        faceData,
                                        faceSettings,
                                        captureSettings
                                    ))
                                else -> {
                                    // Handed to the awaiting thread by the complete listener.
                                    isSuccess = true
                                    callback.onFaceCapturedSuccess(faceData)
                                }
                            }
                        }
                    } catch (throwable: Throwable) {
                        // Covers exceptions thrown by the checks or by the callbacks themselves;
                        // the error is reported through onError.
                        callbacks?.get()?.let { callback ->
                            callback.onError(FaceCaptureThrowableFactory.createErrorOnAnalysis(throwable))
                        }
                        // Resets the flag in case the exception came from onFaceCapturedSuccess
                        // after isSuccess had already been set.
                        isSuccess = false
                    }
                }
                .addOnCanceledListener {
                    // A cancelled detection gets its own error, and the frame returns false.
                    callbacks?.get()?.let { callback ->
                        callback.onError(FaceCaptureThrowableFactory.createErrorRequestCancelled())
                    }
                }
                .addOnFailureListener { e ->
                    callbacks?.get()?.let { callback ->
                        callback.onError(FaceCaptureThrowableFactory.createErrorOnAnalysis(e))
                    }
                }
                .addOnCompleteListener {
                    listenersRun.setResult(isSuccess)
                }

            // Blocks this thread until detection completes and its listeners have run on the main
            // thread; Tasks.await throws if called on the main thread. A failed or cancelled task
            // is reported by its own listener and gives false.
            return Tasks.await(listenersRun.task)

        } catch (throwable: Throwable) {
            // Catches failures outside the listeners, such as an exception from rotating the
            // bitmap or from Tasks.await.
            callbacks?.get()?.let { callback ->
                callback.onError(FaceCaptureThrowableFactory.createErrorOnAnalysis(throwable))
            }
            return false
        }
    }

    /**
     * Nulls the reference so that the next start creates a fresh timer.
     */
    private fun cancelTimeToCaptureCountDownTimer() {
        timeToCaptureCountDownTimer?.cancel()
        timeToCaptureCountDownTimer = null
    }

    /**
     * Crops from the rotated bitmap using the configured percentage margins, which the builder
     * sets to 5 horizontal and 12 vertical when given null.
     */
    private fun getCroppedBitmap(
        imageBitmap: Bitmap,
        boundingBox: Rect?
    ): Bitmap? {
        if (boundingBox == null) return null
        return try {
            imageBitmap.cropWithMargin(
                boundingBox,
                captureSettings.croppedFaceHorizontalMarginsPercentage,
                captureSettings.croppedFaceVerticalMarginsPercentage
            )
        } catch (throwable: Throwable) {
            // A crop failure is logged and swallowed; face data is then extracted without a
            // cropped image.
            Logger.error(TAG, "Error cropping face", throwable)
            null
        }
    }

    /**
     * Counts down initialDelayMillis, logging once per second, then opens checks for the first
     * time.
     */
    private fun createInitialDelayCountDownTimer(): CountDownTimer {
        return object : CountDownTimer(
            captureSettings.initialDelayMillis,
            COUNT_DOWN_TIMER_INTERVAL
        ) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.debug(TAG, "Initial Delay Executed: $millisUntilFinished")
            }

            override fun onFinish() {
                isSkippingChecks.set(false)
            }
        }
    }

    /**
     * Its finish re-opens checks after a checked frame; every checked frame restarts it.
     */
    private fun createTimeToCaptureCountDownTimer(): CountDownTimer {
        return object : CountDownTimer(
            captureSettings.timeToCaptureMillis,
            COUNT_DOWN_TIMER_INTERVAL
        ) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.debug(TAG, "Time to Capture Executed: $millisUntilFinished")
            }

            override fun onFinish() {
                isSkippingChecks.set(false)
            }
        }
    }

    /**
     * Unlike the other two timers, finishing does not touch isSkippingChecks; it only marks the
     * timeout so the next checked frame reports it.
     */
    private fun createTimeoutCountDownTimer(): CountDownTimer {
        return object : CountDownTimer(
            captureSettings.timeoutMillis,
            COUNT_DOWN_TIMER_INTERVAL
        ) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.debug(TAG, "Countdown Executed: $millisUntilFinished")
            }

            override fun onFinish() {
                isTimeoutFinish.set(true)
            }
        }
    }

    /**
     * A missing probability for either eye counts as closed. With eyesOpenThreshold 0.5, left 0.8
     * and right 0.4 gives true, because one eye below the threshold is enough.
     */
    private fun isEyeClosed(faceData: FaceData): Boolean {
        val leftEye = faceData.properties.leftEyeOpenProbability
        val rightEye = faceData.properties.rightEyeOpenProbability

        if (leftEye == null || rightEye == null) {
            Logger.info(TAG, "isEyeClosed::One of the eye or both are not available", isVisible = true)
            return true
        }

        val eyeClosed = leftEye < faceSettings.eyesOpenThreshold || rightEye < faceSettings.eyesOpenThreshold

        if (eyeClosed) {
            val eyeProbabilities = faceData.properties.describeEyeProbabilities()
            val eyeOpenThreshold =  faceSettings.describeEyeOpenThreshold()
            Logger.info(TAG, "isEyeClosed::$eyeProbabilities, $eyeOpenThreshold", isVisible = true)
        }
        return eyeClosed
    }

    /**
     * Also pushes the mapped face rectangle and the in-bounds result to the callbacks, but only
     * when a face exists and the check is enabled.
     */
    private fun isFaceInBounds(
        face: Face?,
        imageSize: SizeF,
        rotationDegrees: Int,
        captureSettings: CaptureSettings
    ) : Boolean {

        // The check is enabled only when previewSize, isFrontCamera and frameRect are all set;
        // otherwise every frame counts as in bounds.
        if (!isToCheckFaceInBounds()) return true
        if (face == null) return false

        val previewRect = face.toPreviewRect(imageSize, rotationDegrees, captureSettings) ?: return false
        // Rect.contains needs the whole face rectangle inside the frame, with shared edges
        // allowed, and an empty frame contains nothing.
        val isInBounds = captureSettings.frameRect?.contains(previewRect) == true

        callbacks?.get()?.let { callback ->
            callback.onFaceBoundsChanged(captureSettings.previewSize?.let { Pair(RectF(previewRect), it) })

            callback.isFaceInBounds(isInBounds)
        }

        return isInBounds
    }

    /**
     * Returns false when the check is disabled, matching isFaceInBounds returning true in that
     * case, so a disabled check never reports a face out of frame.
     */
    private fun isFaceNotInBounds(faceInBounds: Boolean): Boolean {

        if (!isToCheckFaceInBounds()) return false

        return !faceInBounds
    }

    /**
     * Null luminosity counts as bad. Only values strictly below the threshold are bad, so a value
     * equal to imageLuminosityThreshold passes.
     */
    private fun isImageBadLuminosity(faceData: FaceData): Boolean {
        val imageLuminosity = faceData.properties.imageLuminosity
        if (imageLuminosity == null) {
            Logger.info(TAG, "isImageBadLuminosity::has null values", isVisible = true)
            return true
        }

        val isBadLuminosity = imageLuminosity < captureSettings.imageLuminosityThreshold

        if(isBadLuminosity) {
            val imageQuality = faceData.properties.describeImageQuality()
            val imageLuminosityThreshold = captureSettings.imageLuminosityThreshold
            Logger.info(TAG, "isImageBadLuminosity::$imageQuality, $imageLuminosityThreshold", isVisible = true)
        }

        return isBadLuminosity
    }

    /**
     * Null sharpness counts as bad. Only values strictly below imageSharpnessThreshold fail, so a
     * value equal to the threshold passes.
     */
    private fun isImageBadSharpness(faceData: FaceData): Boolean {
        val imageSharpness = faceData.properties.imageSharpness
        if (imageSharpness == null) {
            Logger.info(TAG, "isImageBadSharpness::has null values", isVisible = true)
            return true
        }

        val isBadSharpness = imageSharpness < captureSettings.imageSharpnessThreshold

        if(isBadSharpness) {
            val imageQuality = faceData.properties.describeImageQuality()
            val imageSharpnessThreshold = captureSettings.imageSharpnessThreshold
            Logger.info(TAG, "isImageBadSharpness::$imageQuality, $imageSharpnessThreshold", isVisible = true)
        }

        return isBadSharpness
    }

    /**
     * Maps the detector's bounding box into preview coordinates through mapRect, using the
     * unrotated image size, the rotation and the camera facing. Returns null when previewSize,
     * isFrontCamera or frameRect is missing, the same three fields that isToCheckFaceInBounds
     * requires.
     */
    private fun Face.toPreviewRect(
        imageSize: SizeF,
        rotationDegrees: Int,
        captureSettings: CaptureSettings
    ) : Rect?{

        val bounds: Rect = boundingBox

        val previewSize = captureSettings.previewSize

        Logger.debug(TAG, "bounds: Left: ${bounds.left}, Top: ${bounds.top}, Right: ${bounds.right}, Bottom: ${bounds.bottom}")

        if(previewSize == null || captureSettings.isFrontCamera == null || captureSettings.frameRect == null) return null

        return bounds.mapRect(previewSize, imageSize, rotationDegrees, captureSettings.isFrontCamera == true)
    }

    /**
     * Any missing angle counts as a bad pose. Each angle is compared with its own threshold using
     * greater-than, so yaw 20 with yawThreshold 15 is bad, while a yaw equal to 15 passes.
     */
    private fun isNotGoodPose(faceData: FaceData): Boolean {
        val yaw = faceData.properties.yaw
        val pitch = faceData.properties.pitch
        val roll = faceData.properties.roll

        if(yaw == null || pitch == null || roll == null) {
            Logger.info(TAG, "isNotGoodPose::has null values", isVisible = true)
            return true
        }

        val isNotGoodPose = (yaw > faceSettings.yawThreshold || pitch > faceSettings.pitchThreshold || roll > faceSettings.rollThreshold)

        if(isNotGoodPose) {
            val headPose = faceData.properties.describeHeadPose()
            val headPoseThreshold = faceSettings.describeHeadPoseThresholds()
            Logger.info(TAG, "isNotGoodPose::$headPose, $headPoseThreshold", isVisible = true)
        }

        return isNotGoodPose
    }

    private fun isToCheckFaceInBounds(): Boolean {
        return captureSettings.previewSize != null && captureSettings.isFrontCamera != null && captureSettings.frameRect != null
    }

    /**
     * An eye distance that is null or -1 is treated as too close. Otherwise a distance above
     * tooCloseThreshold fails: with a threshold of 200, a distance of 250 fails and 200 passes.
     */
    private fun isTooClose(faceData: FaceData): Boolean {
        val eyesDistance = faceData.properties.eyesDistance
        if (eyesDistance == null || eyesDistance == -1F) {
            Logger.info(TAG, "isTooClose::has null or invalid values", isVisible = true)
            return true
        }

        val isTooClose = eyesDistance > faceSettings.tooCloseThreshold

        if(isTooClose) {
            val eyesDistance = faceData.properties.describeEyesDistance()
            val tooCloseThreshold = faceSettings.describeTooCloseThreshold()
            Logger.info(TAG, "isTooClose::$eyesDistance, $tooCloseThreshold", isVisible = true)
        }

        return isTooClose
    }

    /**
     * Mirrors isTooClose with the opposite comparison, so a distance below tooFarAwayThreshold
     * fails. Its invalid-value branch is never reached from syncAnalysis, because isTooClose is
     * tested first and already fails on the same values.
     */
    private fun isTooFarAway(faceData: FaceData): Boolean {
        val eyesDistance = faceData.properties.eyesDistance
        if (eyesDistance == null || eyesDistance == -1F) {
            Logger.info(TAG, "isTooFarAway::has null or invalid values", isVisible = true)
            return true
        }

        val isTooFarAway = eyesDistance < faceSettings.tooFarAwayThreshold

        if(isTooFarAway) {
            val eyesDistance =  faceData.properties.describeEyesDistance()
            val tooFarThreshold =  faceSettings.describeTooFarThreshold()
            Logger.info(TAG, "isToFarAway::$eyesDistance, $tooFarThreshold", isVisible = true)
        }

        return isTooFarAway
    }

    /**
     * Cancelling first keeps only one time-to-capture timer alive when checked frames come in
     * quick succession.
     */
    private fun startTimeToCaptureCountDownTimer() {
        cancelTimeToCaptureCountDownTimer()
        timeToCaptureCountDownTimer = createTimeToCaptureCountDownTimer()
        timeToCaptureCountDownTimer?.start()
    }

    /**
     * Besides stopping the timers, closes the detector, which this request does not recreate; the
     * flag resets repeat what cancelCountDownTimers already does.
     */
    override fun cancelAndRelease() {
        cancelCountDownTimers()
        faceDetectionManager.detector.close()
        isSkippingChecks.set(true)
        isTimeoutFinish.set(false)
    }

    /**
     * Closing checks first means no later frame is checked until a timer clears the flag again,
     * and resetting the timeout flag lets a later start begin with a fresh timeout.
     */
    fun cancelCountDownTimers() {
        isSkippingChecks.set(true)
        isTimeoutFinish.set(false)
        initialDelayCountDownTimer?.cancel()
        timeoutCountDownTimer?.cancel()
        cancelTimeToCaptureCountDownTimer()
    }

    /**
     * Must be called for checks to start at all, since isSkippingChecks begins true. With
     * initialDelayMillis 1000, timeToCaptureMillis 500 and timeoutMillis 10000, frames in the
     * first second are skipped. After that, at most one frame per 500 ms is checked, and checked
     * frames after ten seconds report a timeout.
     */
    fun startCountDownTimers() {
        cancelCountDownTimers()
        initialDelayCountDownTimer = createInitialDelayCountDownTimer()
        initialDelayCountDownTimer?.start()
        timeoutCountDownTimer = createTimeoutCountDownTimer()
        timeoutCountDownTimer?.start()
    }

    /**
     * Builder class for [MLKitFaceCaptureAnalysisRequest]
     */
    @Keep
    class Builder {
        /**
         * These instances are handed to the request by build, so the request and the builder share
         * them. Setters called after build change what an already built request reads, except for
         * the detector options fixed in init.
         */
        private val faceSettings = FaceSettings()
        private val captureSettings = CaptureSettings()
        /**
         * Held weakly: if the callbacks object is collected, results are dropped silently, since
         * every call site goes through get().
         */
        private var callbacks: WeakReference<MLKitFaceCaptureAnalyzerCallbacks>? = null

        /**
         * Copies the listed fields into the builder's own instance, so later changes to the
         * argument do not reach the request.
         */
        fun setCaptureSettings(captureSettings: CaptureSettings): Builder {
            this.captureSettings.timeoutMillis = captureSettings.timeoutMillis
            this.captureSettings.timeToCaptureMillis = captureSettings.timeToCaptureMillis
            this.captureSettings.previewSize = captureSettings.previewSize
            this.captureSettings.frameRect = captureSettings.frameRect
            this.captureSettings.isFrontCamera = captureSettings.isFrontCamera
            this.captureSettings.croppedFaceHorizontalMarginsPercentage =
                captureSettings.croppedFaceHorizontalMarginsPercentage
            this.captureSettings.croppedFaceVerticalMarginsPercentage =
                captureSettings.croppedFaceVerticalMarginsPercentage
            this.captureSettings.minFaceSize = captureSettings.minFaceSize
            this.captureSettings.isTrackingEnable = captureSettings.isTrackingEnable
            this.captureSettings.landmarkMode = captureSettings.landmarkMode
            this.captureSettings.contourMode = captureSettings.contourMode
            this.captureSettings.classificationMode = captureSettings.classificationMode
            this.captureSettings.performanceMode = captureSettings.performanceMode
            this.captureSettings.initialDelayMillis = captureSettings.initialDelayMillis
            this.captureSettings.imageLuminosityThreshold = captureSettings.imageLuminosityThreshold
            this.captureSettings.imageSharpnessThreshold = captureSettings.imageSharpnessThreshold
            return this
        }

        fun setClassificationMode(@FaceDetectorOptions.ClassificationMode classificationMode: Int): Builder {
            captureSettings.classificationMode = classificationMode
            return this
        }

        fun setContourMode(@FaceDetectorOptions.ContourMode contourMode: Int): Builder {
            captureSettings.contourMode = contourMode
            return this
        }

        fun setCroppedFaceHorizontalMargins(horizontalMarginsPercentage: Int?): Builder {
            // A null argument sets the margin to 5.
            captureSettings.croppedFaceHorizontalMarginsPercentage = horizontalMarginsPercentage ?: 5
            return this
        }

        fun setCroppedFaceVerticalMargins(verticalMarginsPercentage: Int?): Builder {
            // A null argument sets the margin to 12.
            captureSettings.croppedFaceVerticalMarginsPercentage = verticalMarginsPercentage ?: 12
            return this
        }

        /**
         * Copies the six thresholds into the builder's own instance rather than keeping the
         * argument.
         */
        fun setFaceSettings(faceSettings: FaceSettings): Builder {
            this.faceSettings.eyesOpenThreshold = faceSettings.eyesOpenThreshold
            this.faceSettings.yawThreshold = faceSettings.yawThreshold
            this.faceSettings.pitchThreshold = faceSettings.pitchThreshold
            this.faceSettings.rollThreshold = faceSettings.rollThreshold
            this.faceSettings.tooCloseThreshold = faceSettings.tooCloseThreshold
            this.faceSettings.tooFarAwayThreshold = faceSettings.tooFarAwayThreshold
            return this
        }

        /**
         * A null frameRect, like a null previewSize, disables the in-bounds check.
         */
        fun setFrameRect(rect: Rect?): Builder {
            captureSettings.frameRect = rect
            return this
        }

        fun setInitialDelayMillis(initialDelayMillis: Long): Builder {
            captureSettings.initialDelayMillis = initialDelayMillis
            return this
        }

        /**
         * Supplies one of the three values the in-bounds check needs and also decides grayscale
         * conversion.
         */
        fun setIsFrontCamera(frontCamera: Boolean): Builder{
            captureSettings.isFrontCamera = frontCamera
            return this
        }

        fun setLandmarkMode(@FaceDetectorOptions.LandmarkMode landmarkMode: Int): Builder {
            captureSettings.landmarkMode = landmarkMode
            return this
        }

        fun setMLKitFaceCaptureAnalyzerCallbacks(mlKitFaceCaptureAnalyzerCallbacks: MLKitFaceCaptureAnalyzerCallbacks): Builder {
            this.callbacks = mlKitFaceCaptureAnalyzerCallbacks.toWeakReference()
            return this
        }

        fun setMinFaceSize(minFaceSize: Float): Builder {
            captureSettings.minFaceSize = minFaceSize
            return this
        }

        fun setPerformanceMode(@FaceDetectorOptions.PerformanceMode performanceMode: Int
        ): Builder {
            captureSettings.performanceMode = performanceMode
            return this
        }

        fun setPitchThreshold(pitchThreshold: Float): Builder {
            faceSettings.pitchThreshold = pitchThreshold
            return this
        }

        fun setPreviewSize(previewSize: SizeF?): Builder {
            captureSettings.previewSize = previewSize
            return this
        }

        fun setRollThreshold(rollThreshold: Float): Builder {
            faceSettings.rollThreshold = rollThreshold
            return this
        }

        fun setTimeToCapture(timeToCaptureMillis: Long): Builder {
            captureSettings.timeToCaptureMillis = timeToCaptureMillis
            return this
        }

        fun setTimeout(timeoutMillis: Long): Builder {
            captureSettings.timeoutMillis = timeoutMillis
            return this
        }

        fun setTooCloseThreshold(tooCloseThreshold: Float): Builder {
            faceSettings.tooCloseThreshold = tooCloseThreshold
            return this
        }

        fun setTooFarAwayThreshold(tooFarAwayThreshold: Float): Builder {
            faceSettings.tooFarAwayThreshold = tooFarAwayThreshold
            return this
        }

        fun setYawThreshold(yawThreshold: Float): Builder {
            faceSettings.yawThreshold = yawThreshold
            return this
        }

        /**
         * Can be called more than once, but every request built this way shares this builder's
         * settings objects.
         */
        fun build(): MLKitFaceCaptureAnalysisRequest {
            return MLKitFaceCaptureAnalysisRequest(
                captureSettings,
                faceSettings,
                callbacks
            )
        }
    }

    companion object {
        /**
         * Only sets how often the timers' onTick logs; the finish times come from the settings.
         */
        private const val COUNT_DOWN_TIMER_INTERVAL = 1000L
        private val TAG = MLKitFaceCaptureAnalysisRequest::class.java.simpleName
    }
}
