package app.camera

/**
 * A hook a host app can store in its CameraX config under CAPTURE_REQUEST_CONFIGURATOR_KEY.
 */
interface CaptureRequestConfigurator
