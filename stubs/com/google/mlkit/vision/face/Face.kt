// Stand-in for ML Kit's detected face, landmark and contour (ML Kit is not served by a registry).
// A caller builds the faces it places on a FaceDetector; the detector reports them as found.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    val trackingId: Int? = null,
    /** Pitch, yaw and roll of the head in degrees. */
    val headEulerAngleX: Float = 0f,
    val headEulerAngleY: Float = 0f,
    val headEulerAngleZ: Float = 0f,
    val leftEyeOpenProbability: Float? = null,
    val rightEyeOpenProbability: Float? = null,
    val smilingProbability: Float? = null,
    private val landmarks: List<FaceLandmark> = emptyList(),
    private val contours: List<FaceContour> = emptyList(),
) {
    fun getLandmark(landmarkType: Int): FaceLandmark? = landmarks.firstOrNull { it.landmarkType == landmarkType }

    fun getContour(contourType: Int): FaceContour? = contours.firstOrNull { it.faceContourType == contourType }
}

class FaceLandmark(val landmarkType: Int, val position: PointF)

class FaceContour(val faceContourType: Int, val points: List<PointF>)
