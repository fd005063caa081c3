// Stand-in for ML Kit face detection, which is not served here: the input frame.
package com.google.mlkit.vision.common

import android.media.Image

/** A camera frame and the clockwise rotation that turns it upright. */
class InputImage private constructor(val mediaImage: Image, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image, rotationDegrees)
    }
}
