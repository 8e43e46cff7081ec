// Stand-in for ML Kit's face detector client (ML Kit is not served by a registry). It runs no
// model: each process call reports the faces its caller placed in placedFaces, none by default.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Closeable

class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {
    @Volatile
    var placedFaces: List<Face> = emptyList()

    fun process(bitmap: Bitmap, rotationDegrees: Int): Task<MutableList<Face>> =
        Tasks.forResult(placedFaces.toMutableList())

    override fun close() = Unit
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}
