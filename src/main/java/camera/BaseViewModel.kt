/*
 * Holds CameraX use cases for a view model subclass. bindCameraUseCases waits for the camera
 * provider on the main executor, then unbinds earlier use cases, builds analysis and capture, and
 * binds both to the lifecycle owner. Any failure is sent to errorChannel as an init error.
 * unbindCamera releases what this model bound, and clearing the model shuts down the analyzer
 * thread.
 */
package camera

import android.app.Application
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.zenlabex.camera.models.CameraThrowableFactory
import errors.CaptureException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Binds the camera use cases, with the frame analyzer, to a lifecycle and reports errors on
 * [errorChannel].
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    abstract val tag: String

    /**
     * With a buffer of one, tryEmit can queue a single error for slow collectors. Further emits
     * while that slot is full return false and are dropped, and emits with no collector are lost.
     */
    protected val errorChannelPrivate = MutableSharedFlow<CaptureException>(extraBufferCapacity = 1)
    val errorChannel: SharedFlow<CaptureException> = errorChannelPrivate.asSharedFlow()

    /**
     * Stays null until the provider callback has bound the use cases, and becomes null again after
     * unbindCamera.
     */
    var imageAnalysis: ImageAnalysis? = null
        private set
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * With a single thread, frames are analysed one at a time and off the main thread.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Binds analysis (running [analyzer]) and capture once the camera provider is ready;
     * a failure is emitted as the camera init error. Nothing is bound without a lifecycle owner.
     */
    protected fun bindCameraUseCases(
        lifecycleOwner: LifecycleOwner?,
        cameraSelector: CameraSelector,
        analyzer: ImageAnalysis.Analyzer,
        imageAnalysisBuilder: ImageAnalysis.Builder,
        imageCaptureBuilder: ImageCapture.Builder,
    ) {
        // Without an owner, the method returns before the camera provider is even requested.
        val owner = lifecycleOwner ?: return
        val context = getApplication<Application>()
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor, the thread CameraX requires for bindToLifecycle.
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                // Runs before the new use cases are stored, so the ones from an earlier call are
                // unbound instead of staying bound alongside the new ones.
                unbindCamera()
                cameraProvider = provider
                val analysis = imageAnalysisBuilder.build().also { it.setAnalyzer(analysisExecutor, analyzer) }
                val capture = imageCaptureBuilder.build()
                imageAnalysis = analysis
                imageCapture = capture
                provider.bindToLifecycle(owner, cameraSelector, analysis, capture)
            } catch (e: Throwable) {
                errorChannelPrivate.tryEmit(CameraThrowableFactory.createErrorOnInit(e))
            }
        }, ContextCompat.getMainExecutor(context))
    }

    fun unbindCamera() {
        // Only this model's use cases are unbound; other use cases on the same provider stay
        // bound.
        val useCases = listOfNotNull(imageAnalysis, imageCapture)
        cameraProvider?.unbind(*useCases.toTypedArray())
        imageAnalysis = null
        imageCapture = null
    }

    override fun onCleared() {
        // Queued analysis tasks still finish, but the executor accepts no new ones.
        analysisExecutor.shutdown()
        super.onCleared()
    }
}
