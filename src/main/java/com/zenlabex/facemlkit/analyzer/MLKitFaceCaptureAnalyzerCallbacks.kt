package com.zenlabex.facemlkit.analyzer

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.SizeF
import face.capture.model.FaceCaptureException
import face.capture.model.FaceData

/**
 * What an MLKitFaceCaptureAnalysisRequest reports for each analysed frame.
 */
interface MLKitFaceCaptureAnalyzerCallbacks {
    fun onPreview(bitmap: Bitmap?, previewSize: SizeF)

    fun onFaceCapturedSuccess(faceFrame: FaceData)

    fun onError(error: FaceCaptureException)

    /** The face bounds mapped onto the preview, with the preview size. */
    fun onFaceBoundsChanged(faceBoundsChange: Pair<RectF, SizeF>?)

    fun isFaceInBounds(inBounds: Boolean)
}
