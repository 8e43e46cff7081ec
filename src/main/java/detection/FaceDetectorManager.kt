package detection

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * Owns the ML Kit face detector built from the request's options.
 */
class FaceDetectorManager(options: FaceDetectorOptions.Builder) {
    val detector: FaceDetector = FaceDetection.getClient(options.build())
}
