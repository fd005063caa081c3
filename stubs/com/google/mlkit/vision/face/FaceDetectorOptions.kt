// Stand-in for ML Kit face detection, which is not served here: the detector's options.
package com.google.mlkit.vision.face

/** The modes asked for; the stand-in's detector has one way of working whatever they are. */
class FaceDetectorOptions private constructor(
    val performanceMode: Int,
    val classificationMode: Int,
    val landmarkMode: Int
) {
    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val CLASSIFICATION_MODE_NONE = 1
        const val LANDMARK_MODE_NONE = 1
    }

    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var landmarkMode = LANDMARK_MODE_NONE

        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun build() = FaceDetectorOptions(performanceMode, classificationMode, landmarkMode)
    }
}
