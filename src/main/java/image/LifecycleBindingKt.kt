package image

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner

/**
 * Returns null and binds nothing when no extra use cases are given, even though preview exists.
 */
fun ProcessCameraProvider.bindToLifecycle(
    lifecycleOwner: LifecycleOwner,
    cameraSelector: CameraSelector,
    preview: Preview,
    vararg useCases: UseCase
): Camera? = useCases
    .toList()
    .takeIf { it.isNotEmpty() }
    ?.let { bindToLifecycle(lifecycleOwner, cameraSelector, preview, *it.toTypedArray()) }
