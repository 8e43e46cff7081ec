package detection

import com.google.mlkit.vision.face.Face

/** A face as the detector reports it. */
typealias DetectedFace = Face
