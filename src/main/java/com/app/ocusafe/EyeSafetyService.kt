/*
 * Runs as a foreground service that watches the front camera and covers the screen with a warning
 * when the user's face seems too close or the camera seems covered. Each start command posts the
 * required notification and binds an image-analysis use case to the service's own lifecycle.
 * Frames go to ML Kit face detection, and the results either estimate distance from the first
 * face's box width, checked against the SettingsManager distance, or count face-less frames in a
 * row. Adding and removing the overlay is posted to the main thread and guarded by warningView, so
 * at most one overlay exists and its text is fixed when it is added.
 */
package com.app.ocusafe

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EyeSafetyService : LifecycleService() {

    private var windowManager: WindowManager? = null
    private var warningView: View? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Counts face-less frames in a row while thumb protection is on; it resets to 0 whenever a
     * face is found.
     */
    private var faceNotDetectedCounter = 0
    /**
     * The blocked warning appears on the fifth face-less frame in a row, not on one missed
     * detection.
     */
    private val FACE_NOT_DETECTED_THRESHOLD = 5

    /**
     * Assumed real face width and focal length, used by the pinhole distance estimate in the
     * analyzer.
     */
    private val KNOWN_FACE_WIDTH_CM = 14f
    private val FOCAL_LENGTH_PIXELS = 700f

    companion object {
        const val EYE_SAFETY_CHANNEL_ID = "EyeSafetyServiceChannel"
        const val WARNING_TYPE_DISTANCE = "distance"
        const val WARNING_TYPE_BLOCKED = "blocked"
    }

    override fun onCreate() {
        super.onCreate()
        // A single thread analyses frames one at a time, in arrival order.
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Both steps run on every start command. startCamera unbinds everything before binding, so
     * repeated starts replace the earlier use case. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        startForegroundService()
        startCamera()
        return START_STICKY
    }

    private fun startForegroundService() {
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every start is harmless.
        val channel = NotificationChannel(EYE_SAFETY_CHANNEL_ID, "Ocusafe Eye Protection", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, EYE_SAFETY_CHANNEL_ID)
            .setContentTitle("Ocusafe is Active")
            .setContentText("Eye protection service is running.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        // Id 1 identifies the ongoing notification; startForeground does not accept 0.
        startForeground(1, notification)
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The provider arrives asynchronously; the listener runs on the main executor, where
        // binding happens.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so slow
            // detection never builds a backlog.
            val imageAnalysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            imageAnalysis.setAnalyzer(cameraExecutor, FaceAnalyzer())
            val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            try {
                cameraProvider.unbindAll()
                // Binding to the service as lifecycle owner means the camera stops when the
                // service is destroyed.
                cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis)
            } catch (exc: Exception) {
                Log.e("EyeSafetyService", "Camera binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private inner class FaceAnalyzer : ImageAnalysis.Analyzer {
        /**
         * Only bounding boxes are used, so classification and landmarks are off and the fast mode
         * is chosen.
         */
        private val detectorOptions = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .build()
        private val detector = FaceDetection.getClient(detectorOptions)

        override fun analyze(imageProxy: ImageProxy) {
            // A frame with no image is closed at once, because an open ImageProxy blocks delivery
            // of the next frame.
            val mediaImage = imageProxy.image ?: run { imageProxy.close(); return }
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            // The proxy is closed in the complete listener, after success or failure, so exactly
            // one close happens per analysed frame.
            detector.process(image)
                .addOnSuccessListener { faces ->
                    if (faces.isNotEmpty()) {
                        faceNotDetectedCounter = 0
                        // Only the first detected face is used, even when several are found.
                        val face = faces[0]
                        val faceWidthInPixels = face.boundingBox.width().toFloat()
                        // Distance equals real width times focal length over pixel width. A
                        // 350-pixel-wide box gives 14 × 700 / 350 = 28 cm; a wider box means a
                        // closer face.
                        val estimatedDistanceCm = (KNOWN_FACE_WIDTH_CM * FOCAL_LENGTH_PIXELS) / faceWidthInPixels
                        Log.d("EyeSafetyService", "Estimated distance: $estimatedDistanceCm cm")

                        val userDefinedDistance = SettingsManager.getDistance(applicationContext)
                        // For example, a setting of 30 with an estimate of 28 shows the distance
                        // warning, while 35 hides any overlay.
                        if (estimatedDistanceCm < userDefinedDistance) {
                            showWarning(WARNING_TYPE_DISTANCE)
                        } else {
                            hideWarning()
                        }
                    } else {
                        // With protection on, a face-less frame below the threshold leaves any
                        // current overlay in place. With protection off, the overlay is hidden at
                        // once.
                        if (SettingsManager.isThumbProtectionEnabled(applicationContext)) {
                            faceNotDetectedCounter++
                            if (faceNotDetectedCounter >= FACE_NOT_DETECTED_THRESHOLD) {
                                showWarning(WARNING_TYPE_BLOCKED)
                            }
                        } else {
                            hideWarning()
                        }
                    }
                }
                .addOnFailureListener { e -> Log.e("EyeSafetyService", "Face detection failed.", e) }
                .addOnCompleteListener { imageProxy.close() }
        }
    }

    /**
     * Nothing happens while an overlay is already shown, so a visible warning keeps the title it
     * was created with even if the warning type changes.
     */
    private fun showWarning(type: String) {
        ContextCompat.getMainExecutor(this).execute {
            if (warningView == null) {
                windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.warning_overlay, null)

                val tvTitle = view.findViewById<TextView>(R.id.tvWarningTitle)
                val tvMessage = view.findViewById<TextView>(R.id.tvWarningMessage)

                if (type == WARNING_TYPE_BLOCKED) {
                    tvTitle.text = "Camera Blocked!"
                    tvMessage.text = "Please make sure the camera is not covered."
                } else {
                    tvTitle.text = "Too Close!"
                    tvMessage.text = "Move the phone away from your eyes."
                }

                warningView = view
                // The overlay fills the screen above other apps and is translucent; NOT_FOCUSABLE
                // leaves key input with the app underneath.
                val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)
                try {
                    windowManager?.addView(warningView, params)
                } catch (e: Exception) {
                    Log.e("EyeSafetyService", "Failed to add warning view", e)
                }
            }
        }
    }

    /**
     * The finally block clears the reference even if removeView throws, so the next showWarning
     * can add a fresh overlay.
     */
    private fun hideWarning() {
        ContextCompat.getMainExecutor(this).execute {
            warningView?.let {
                try {
                    windowManager?.removeView(it)
                } catch (e: Exception) {
                    Log.e("EyeSafetyService", "Failed to remove view", e)
                } finally {
                    warningView = null
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutting down the executor lets a running analysis finish but accepts no new frames; the
        // overlay removal is posted to the main thread and runs later.
        cameraExecutor.shutdown()
        hideWarning()
    }

    override fun onBind(intent: Intent): IBinder? {
        // LifecycleService uses onBind to advance its lifecycle, so super is still called.
        // Returning null means the service can only be started, not bound.
        super.onBind(intent)
        return null
    }
}
