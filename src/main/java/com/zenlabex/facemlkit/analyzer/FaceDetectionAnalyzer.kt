package com.zenlabex.facemlkit.analyzer

import androidx.camera.core.ImageAnalysis
import androidx.annotation.Keep
import androidx.camera.core.ImageProxy
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This is a class for detecting faces.
 * It is for use of running ML Kit face detection analysis on each frames.
 *
 */
@Keep
class FaceDetectionAnalyzer private constructor(
    private val mlKitFaceCaptureAnalysisRequest: MLKitFaceCaptureAnalysisRequest
) : ImageAnalysis.Analyzer {
    private val isBusyOrClosed = AtomicBoolean(false)
    private var isPaused = AtomicBoolean(false)
    private val executor = Executors.newSingleThreadExecutor()

    companion object {
        private val TAG: String = FaceDetectionAnalyzer::class.java.simpleName

        /**
         * Creates an instance of [FaceDetectionAnalyzer]
         * @param [mlKitFaceCaptureAnalysisRequest] Use to define what type of ML Kit analysis to run
         * @return new [FaceDetectionAnalyzer]
         */
        fun create(mlKitFaceCaptureAnalysisRequest: MLKitFaceCaptureAnalysisRequest): FaceDetectionAnalyzer {

            return FaceDetectionAnalyzer(mlKitFaceCaptureAnalysisRequest)
        }
    }

    /**
     *  Analyze same frame only once.
     *
     */
    override fun analyze(imageProxy: ImageProxy) {
        // Only one frame is analyzed at a time. A frame arriving while busy or paused is closed at
        // once so the camera can deliver later frames.
        if (isBusyOrClosed.getAndSet(true)) {
            imageProxy.close()

            return
        }

        executor.submit {
            try {
                /*
                    Run ML Kit synchronous analysis
                */
                mlKitFaceCaptureAnalysisRequest.syncAnalysis(imageProxy)
            } finally {
                // The frame is closed only after the synchronous analysis returns or throws.
                imageProxy.close()

                // While paused the flag stays set, so frames keep being dropped until resume
                // clears it.
                if (!isPaused.get()) {
                    isBusyOrClosed.set(false)
                }
            }
        }
    }

    /**
     * Pause face detection analysis.
     */
    fun pause() {
        isPaused.set(true)
        // Setting the busy flag makes analyze drop every frame.
        isBusyOrClosed.set(true)
    }

    /**
     * Resume face detection analysis
     */
    fun resume() {
        isPaused.set(false)
        isBusyOrClosed.set(false)
    }
}
