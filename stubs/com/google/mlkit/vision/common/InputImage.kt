// Stand-in for ML Kit's InputImage (ML Kit is not served by a registry): holds the media image and
// its rotation, the members the face-capture kit calls.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val mediaImage: Image?, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image, rotationDegrees)
    }
}
