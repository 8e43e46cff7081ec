package face.capture.view

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import face.capture.model.CaptureSettings
import face.capture.model.FaceSettings
import face.capture.model.GeneralSettings
import facecapture.FaceCaptureViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import udxerror.CaptureError
import udxflow.ResultFlow
import udxmodel.UdxConfiguration
import udxmodel.UdxFaceData

/**
 * Shows the camera frames the kit analyses and runs a face capture with the kit's view model.
 * Captured faces come out of [onFaceDataResult] and errors out of [onErrorThrowable].
 */
class CaptureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {
    val onFaceDataResult = ResultFlow<UdxFaceData>()
    val onErrorThrowable = ResultFlow<CaptureError>()

    private val store = ViewModelStore()
    private var viewModel: CaptureViewModel? = null

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /**
     * Hands the configuration to the kit and binds the camera to this view's lifecycle owner (or
     * to the context, when that is one). The kit checks the licence here; its error arrives
     * through [onErrorThrowable].
     */
    fun initializeLiveFeed(configuration: UdxConfiguration, cameraSelector: CameraSelector) {
        val model = viewModel?.apply { release() } ?: createViewModel()
        model.setSettings(configuration.toGeneralSettings())
        model.setSettings(configuration.toFaceSettings(), configuration.toCaptureSettings())
        model.bindCamera(
            findViewTreeLifecycleOwner() ?: context as? LifecycleOwner,
            cameraSelector,
            ImageAnalysis.Builder(),
            ImageCapture.Builder(),
        )
    }

    fun startCapture() {
        viewModel?.startSearch()
    }

    fun stopCapture() {
        viewModel?.stopSearch()
    }

    /**
     * Unbinds the camera and clears the view model; a later initializeLiveFeed makes a new one.
     */
    fun release() {
        viewModel?.release()
        viewModel = null
        store.clear()
    }

    private fun createViewModel(): CaptureViewModel {
        val application = context.applicationContext as Application
        val factory = viewModelFactory { initializer { CaptureViewModel(application) } }
        val model = ViewModelProvider(store, factory)[CaptureViewModel::class.java]
        // Collection starts before the camera is bound, so the licence error is not missed.
        model.viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            model.errorChannel.collect { onErrorThrowable.send(CaptureError(it)) }
        }
        model.viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            model.faceChannel.collect { faces ->
                onFaceDataResult.send(UdxFaceData(faces.map { it.croppedFaceData }))
            }
        }
        model.viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            model.previewChannel.collect { setImageBitmap(it) }
        }
        viewModel = model
        return model
    }

    private fun UdxConfiguration.toGeneralSettings(): GeneralSettings =
        GeneralSettings.GeneralSettingsBuilder().apply { licenseKey?.let { setLicenseKey(it) } }.build()

    private fun UdxConfiguration.toFaceSettings(): FaceSettings =
        FaceSettings.FaceSettingsBuilder()
            .setYawThreshold(panThreshold)
            .setPitchThreshold(tiltThreshold)
            .setRollThreshold(rollThreshold)
            .setTooCloseThreshold(maxEyeDistance)
            .setTooFarAwayThreshold(minEyeDistance)
            .setEyesOpenThreshold(eyesClosedThreshold)
            .build()

    private fun UdxConfiguration.toCaptureSettings(): CaptureSettings =
        CaptureSettings.CaptureSettingsBuilder()
            .setTimeToCaptureMillis(timeToCapture)
            .setInitialDelayMillis(captureDelay)
            .setTimeoutMillis(captureTimeout)
            .setImageSharpnessThreshold(irisQualityThreshold)
            .setImageLuminosityThreshold(faceQualityThreshold)
            .setCroppedFaceHorizontalMarginsPercentage(faceCropMarginsHorizontal)
            .setCroppedFaceVerticalMarginsPercentage(faceCropMarginsVertical)
            .build()

    /**
     * The kit's face-capture view model as this view runs it.
     */
    private class CaptureViewModel(application: Application) : FaceCaptureViewModel(application)
}
