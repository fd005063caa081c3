// Stand-in for ML Kit face detection, which is not served here: the detector. It finds no real
// faces: a face is the box around the bright pixels (Y value 128 or more) of the frame's Y plane.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector internal constructor(val options: FaceDetectorOptions) {

    /** Reads the frame at once; the task holds no face or one, in upright coordinates. */
    fun process(image: InputImage): Task<List<Face>> {
        val frame = image.mediaImage
        val w = frame.width
        val h = frame.height
        val plane = frame.planes[0]
        val buffer = plane.buffer
        var minX = w; var minY = h; var maxX = -1; var maxY = -1
        for (y in 0 until h) {
            for (x in 0 until w) {
                val luma = buffer.get(y * plane.rowStride + x * plane.pixelStride).toInt() and 0xFF
                if (luma >= 128) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }
        if (maxX < 0) return Tasks.forResult(emptyList())
        // Turned clockwise by the rotation: a pixel (x, y) goes to (h-1-y, x) at 90 degrees.
        val box = when (image.rotationDegrees) {
            90 -> Rect(h - 1 - maxY, minX, h - minY, maxX + 1)
            180 -> Rect(w - 1 - maxX, h - 1 - maxY, w - minX, h - minY)
            270 -> Rect(minY, w - 1 - maxX, maxY + 1, w - minX)
            else -> Rect(minX, minY, maxX + 1, maxY + 1)
        }
        return Tasks.forResult(listOf(Face(box)))
    }
}
