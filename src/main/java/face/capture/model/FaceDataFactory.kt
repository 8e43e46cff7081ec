/*
 * Turns an ML Kit Face, together with its source and cropped bitmaps, into a FaceData, optionally
 * converting both images to grayscale first. Pose angles, eye distance, landmarks, classifications
 * and the eye and smile probabilities are read from the Face through the face.analysis helpers.
 * The luminosity and blur scores are computed from the cropped bitmap after any grayscale
 * conversion, so those scores describe the image that is actually stored.
 */
package face.capture.model

import android.graphics.Bitmap
import com.google.mlkit.vision.face.Face
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory
import face.analysis.computeBlurScore
import face.analysis.computeLuminanceScore
import face.analysis.getAbsPitchAngle
import face.analysis.getAbsRollAngle
import face.analysis.getAbsYawAngle
import face.analysis.getClassificationMap
import face.analysis.getLandmarkMap
import face.analysis.getEyesDistance
import face.analysis.toGrayscale
import java.util.Date

object FaceDataFactory {
    private val TAG = FaceDataFactory::class.simpleName ?: ""

    @Throws(FaceCaptureException::class)
    fun extractFaceData(
        detectedFace: Face?,
        originalBitmap: Bitmap,
        croppedBitmap: Bitmap?,
        convertToGrayscale: Boolean,
    ): FaceData {
        // The missing-face check runs before any bitmap work, so a null face reports no faces
        // detected even when the crop is also null.
        if (detectedFace == null) {
            throw FaceCaptureThrowableFactory.createErrorNoFacesDetected()
        }

        val grayscaleCroppedBitmap =
            if (convertToGrayscale) croppedBitmap?.let {
                croppedBitmap.toGrayscale()
            } else {
                croppedBitmap
            } ?: throw FaceCaptureThrowableFactory.createErrorCroppingBitmap()

        val grayscaleOriginalBitmap = if (convertToGrayscale) {
            originalBitmap.toGrayscale()
        } else {
            originalBitmap
        }

        // trackingId becomes -1 when the Face carries no tracking id. date records the moment this
        // extraction runs.
        return FaceData(
            trackingId = detectedFace.trackingId ?: -1,
            pictureData = grayscaleOriginalBitmap,
            pictureFaceRect = detectedFace.boundingBox,
            croppedFaceData = grayscaleCroppedBitmap,
            date = Date(),
            properties = FaceProperties.FacePropertiesBuilder()
                .setYawAngle(detectedFace.getAbsYawAngle())
                .setPitchAngle(detectedFace.getAbsPitchAngle())
                .setRollAngle(detectedFace.getAbsRollAngle())
                .setEyesDistance(detectedFace.getEyesDistance())
                .setLuminosityScore(grayscaleCroppedBitmap.computeLuminanceScore())
                .setBlurScore(grayscaleCroppedBitmap.computeBlurScore())
                .setLeftEyeOpenProbability(detectedFace.leftEyeOpenProbability)
                .setRightEyeOpenProbability(detectedFace.rightEyeOpenProbability)
                .setSmilingProbability(detectedFace.smilingProbability)
                .setLandmarkMap(detectedFace.getLandmarkMap())
                .setClassificationMap(detectedFace.getClassificationMap())
                .build()
        )
    }

}
