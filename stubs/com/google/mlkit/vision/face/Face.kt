// Stand-in for ML Kit face detection, which is not served here: a detected face.
package com.google.mlkit.vision.face

import android.graphics.Rect

/** A face, by its box in the upright frame. */
class Face(val boundingBox: Rect)
