package image

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner

/**
 * Binds the preview together with any extra use cases.
 */
fun ProcessCameraProvider.bindToLifecycle(
    lifecycleOwner: LifecycleOwner,
    cameraSelector: CameraSelector,
    preview: Preview,
    vararg useCases: UseCase
): Camera? = bindToLifecycle(lifecycleOwner, cameraSelector, preview, *useCases)
