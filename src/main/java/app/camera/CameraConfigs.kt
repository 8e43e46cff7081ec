/*
 * Registers a CameraX config option holding a capture request configurator and reads it back from
 * a CameraXConfig.
 */
package app.camera

import androidx.camera.core.CameraXConfig
import androidx.camera.core.impl.Config

val CAPTURE_REQUEST_CONFIGURATOR_KEY: Config.Option<CaptureRequestConfigurator> = Config.Option.create(
    "camerax.core.appConfig.captureRequestConfigurator",
    CaptureRequestConfigurator::class.java
)

val CameraXConfig.captureRequestConfigurator: CaptureRequestConfigurator?
    get() {
        // The property is null when the option was never set.
        return config.retrieveOption(CAPTURE_REQUEST_CONFIGURATOR_KEY, null)
    }
