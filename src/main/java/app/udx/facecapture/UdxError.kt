package app.udx.facecapture

/**
 * The texts Flutter receives for each error code. Code 0 means capture could not start or gave no
 * image; the other codes are the face-capture kit's, and a code without its own text gets the
 * text of code 0.
 */
internal object UdxError {
    private val messages = mapOf(
        0 to "Face capture could not start or gave no image.",
        4001 to "Maximum time to capture exceeded, please start capture again.",
        4002 to "No faces were detected.",
        4003 to "There are too many faces in the frame.",
        4004 to "No faces were detected inside the frame.",
        4005 to "The person must rotate the head slowly and face forward.",
        4006 to "The person is too close, move the phone away.",
        4007 to "The person is too far away.",
        4008 to "Make sure the person have both eyes open.",
        4009 to "Quality is low, try improving light conditions.",
        4014 to "The face capture license is not valid.",
        5000 to "Binding camera failed.",
        5005 to "Camera Permission is required.",
    )

    fun getMessage(code: Int): String = messages[code] ?: messages.getValue(0)
}
