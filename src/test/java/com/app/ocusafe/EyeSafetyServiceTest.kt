/*
 * Feeds synthetic YUV frames straight into the eye-safety service's frame analyzer and reads the
 * warning overlay it shows. The service is started through MainActivity's switch; with no camera
 * under Robolectric its binding fails and is logged, and once that log appears the private
 * FaceAnalyzer is built by reflection on the running service. Each frame is wrapped in proxies
 * that answer only rotation, the image and close, and the main looper is idled so the overlay
 * settles before the checks.
 */
package com.app.ocusafe

import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** A YUV camera frame, dark but for a bright box of the given width across its middle. */
class Frame(private val w: Int, boxWidth: Int) : Image() {
    private val h = 8
    /**
     * For w 500 and a box of 400 the bright columns are 50 to 449; -56 reads as 200 once masked
     * with 0xFF, at or above the detector's 128, and 16 is below it. A box of 0 gives an empty
     * range, so no face.
     */
    private val luma = ByteArray(w * h) { if (it % w in (w - boxWidth) / 2 until (w + boxWidth) / 2) -56 else 16 }

    private fun plane(bytes: ByteArray, stride: Int) = object : Image.Plane() {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    /**
     * The chroma planes are a quarter of the luma size with half its row stride, as 4:2:0 needs;
     * the detector reads only the first plane.
     */
    override fun getPlanes() = arrayOf(plane(luma, w), plane(ByteArray(w * h / 4), w / 2), plane(ByteArray(w * h / 4), w / 2))
    override fun close() {}
}

@RunWith(RobolectricTestRunner::class)
class EyeSafetyServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Compared with fedFrames at the end: every frame handed to the analyzer must be closed.
     */
    private var closedFrames = 0
    private var fedFrames = 0
    private lateinit var service: ServiceController<EyeSafetyService>
    private lateinit var analyzer: ImageAnalysis.Analyzer

    @After
    fun shutDownCamera() {
        // Shuts down the process-wide camera provider so the next test does not inherit this
        // one's.
        ProcessCameraProvider.shutdown()
    }

    /** Starts the service as MainActivity does and takes its frame analyzer. */
    private fun start() {
        service = Robolectric.buildService(EyeSafetyService::class.java, startedByMain(EyeSafetyService::class.java)).create().startCommand(0, 1)
        idleUntil { cameraFailed() }
        val type = Class.forName("${EyeSafetyService::class.java.name}\$FaceAnalyzer")
        // FaceAnalyzer is an inner class, so its constructor takes the EyeSafetyService it belongs
        // to.
        analyzer = type.getDeclaredConstructor(EyeSafetyService::class.java).apply { isAccessible = true }
            .newInstance(service.get()) as ImageAnalysis.Analyzer
    }

    private fun cameraFailed() = ShadowLog.getLogsForTag("EyeSafetyService").any { it.msg == "Camera binding failed" }

    private fun feed(boxWidth: Int, frames: Int = 1) = repeat(frames) {
        val image = Frame(500, boxWidth)
        // Rotation 0 leaves the detected box in the frame's own coordinates.
        val info = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageInfo::class.java)) { _, method, _ ->
            if (method.name == "getRotationDegrees") 0 else null
        }
        val proxy = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
            when (method.name) {
                "getImage" -> image
                "getImageInfo" -> info
                "close" -> { closedFrames++; null }
                else -> null
            }
        } as ImageProxy
        fedFrames++
        analyzer.analyze(proxy)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Title and message of the one overlay, or null when there is none or more than one.
     */
    private fun warning() = overlayViews().singleOrNull()?.let {
        "${it.findViewById<TextView>(R.id.tvWarningTitle).text} ${it.findViewById<TextView>(R.id.tvWarningMessage).text}"
    }

    @Test
    fun warnsWhenTheFaceIsTooCloseOrTheCameraIsCovered() {
        start()
        assertTrue(cameraFailed()) // no camera here: logged, and the service goes on
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        feed(boxWidth = 400) // 14 x 700 / 400 = 24.5 cm, nearer than 30
        assertEquals("Too Close! Move the phone away from your eyes.", warning())
        feed(boxWidth = 300) // 32.7 cm
        assertEquals(null, warning())
        feed(boxWidth = 0, frames = 4)
        assertEquals(null, warning())
        // The fifth faceless frame in a row is the first to bring up the blocked warning.
        feed(boxWidth = 0)
        assertEquals("Camera Blocked! Please make sure the camera is not covered.", warning())
        assertEquals(fedFrames, closedFrames)
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, warning())
    }

    @Test
    fun distanceFollowsTheSavedSettingAndAFaceRestartsTheCount() {
        SettingsManager.setDistance(app, 20)
        start()
        feed(boxWidth = 400) // 24.5 cm is far enough now
        assertEquals(null, warning())
        feed(boxWidth = 0, frames = 4)
        // A face between two runs of four faceless frames restarts the count, so eight faceless
        // frames give no warning.
        feed(boxWidth = 400)
        feed(boxWidth = 0, frames = 4)
        assertEquals(null, warning())
        feed(boxWidth = 0)
        assertTrue(warning()!!.startsWith("Camera Blocked!"))
    }

    @Test
    fun withTheCameraCoveredWarningOffAFacelessFrameClearsTheWarning() {
        SettingsManager.setThumbProtectionEnabled(app, false)
        start()
        feed(boxWidth = 400)
        assertTrue(warning()!!.startsWith("Too Close!"))
        // With this switch off a faceless frame takes the too-close warning down, and five more
        // raise nothing.
        feed(boxWidth = 0)
        assertEquals(null, warning())
        feed(boxWidth = 0, frames = 5)
        assertEquals(null, warning())
    }
}
