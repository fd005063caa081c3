/*
 * Tests MainActivity's controls and provides the helpers other tests use to reach it: openMain
 * passes the splash PIN, grantAll gives every grant the protection switch checks, and
 * startedByMain flips that switch and picks out the start intent for one service. The tests follow
 * the switch starting and stopping both services, the order in which missing grants are asked for,
 * the saved distance and camera-covered settings, and the device-admin button. State saved by one
 * step is read back by a second MainActivity built with no intent.
 */
package com.app.ocusafe

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Opens MainActivity as the splash screen does, once a PIN is created there. */
fun openMain(): ActivityController<MainActivity> {
    val splash = launch()
    // 1234 creates the PIN on a first run and unlocks on a later one, so the helper works either
    // way.
    enterPin(splash, "1234")
    val intent = shadowOf(splash).nextStartedActivity
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

fun setUsageAccess(mode: Int) = RuntimeEnvironment.getApplication().let {
    // Sets the usage-stats app-op for this app's uid and package, a grant kept apart from runtime
    // permissions.
    it.getSystemService(AppOpsManager::class.java)
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), it.packageName, mode)
}

fun grantAll() {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
    ShadowSettings.setCanDrawOverlays(true)
    setUsageAccess(AppOpsManager.MODE_ALLOWED)
}

/** Switches protection on, with every grant, and gives the intent that started the service. */
fun startedByMain(service: Class<*>): Intent {
    grantAll()
    openMain().get().findViewById<SwitchMaterial>(R.id.switchProtection).performClick()
    // Drains the started services until none remain; first throws when none of them is the
    // asked-for class.
    val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
    return started.first { it.component!!.className == service.name }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun MainActivity.switch(id: Int) = findViewById<SwitchMaterial>(id)

    @Test
    fun protectionSwitchStartsAndStopsBothServices() {
        grantAll()
        val main = openMain().get()
        assertFalse(main.switch(R.id.switchProtection).isChecked)
        main.switch(R.id.switchProtection).performClick()
        assertEquals("Protection Enabled", ShadowToast.getTextOfLatestToast())
        assertEquals(EyeSafetyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(AppMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Built with no intent, it still shows the switch on, so the state comes from the saved
        // setting.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(reopened.switch(R.id.switchProtection).isChecked)
        reopened.switch(R.id.switchProtection).performClick()
        assertEquals("Protection Disabled", ShadowToast.getTextOfLatestToast())
        assertEquals(EyeSafetyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(AppMonitorService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(SettingsManager.isProtectionEnabled(app))
    }

    @Test
    fun missingGrantsAreAskedForOneAtATimeAndKeepTheServicesOff() {
        setUsageAccess(AppOpsManager.MODE_DEFAULT) // as on a device, until the user allows it
        val main = openMain().get()
        val protection = main.switch(R.id.switchProtection)
        protection.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Both runtime permissions are asked for in one request, and the switch stays off while
        // grants are missing.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        assertFalse(protection.isChecked)

        // Camera granted at the runtime prompt, notifications denied: the draw-over-apps screen
        // opens next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val results = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        // The results are handed to the activity directly; a denied notification permission does
        // not stop the flow, which goes on to the draw-over-apps screen for this package.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        val overlay = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:${app.packageName}", overlay.dataString)

        // Overlay granted, usage access not yet: the next pass opens the usage-access screen.
        ShadowSettings.setCanDrawOverlays(true)
        protection.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertFalse(protection.isChecked)
        assertFalse(SettingsManager.isProtectionEnabled(app))
        // Nothing was started or saved: the services stay off until every grant is in place.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun distanceAndCameraCoveredSwitchStartFromDefaultsAndAreSaved() {
        val main = openMain().get()
        val slider = main.findViewById<Slider>(R.id.sliderDistance)
        // Defaults before anything is saved: 30 cm, with the camera-covered switch on.
        assertEquals(30f, slider.value)
        assertEquals("Current: 30 cm", main.findViewById<TextView>(R.id.tvDistanceLabel).text)
        assertTrue(main.switch(R.id.switchThumbProtection).isChecked)

        // A tap at the slider's right end, released: the largest distance.
        val time = SystemClock.uptimeMillis()
        val x = slider.width.toFloat()
        // ACTION_DOWN and ACTION_UP 50 ms apart at x equal to the slider's width land on its
        // largest value, 60.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 1f, 0))
        assertEquals("Current: 60 cm", main.findViewById<TextView>(R.id.tvDistanceLabel).text)
        assertEquals("Distance set to 60 cm", ShadowToast.getTextOfLatestToast())
        main.switch(R.id.switchThumbProtection).performClick()

        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A new activity reads 60 and the switch off back from storage.
        assertEquals(60f, reopened.findViewById<Slider>(R.id.sliderDistance).value)
        assertEquals("Current: 60 cm", reopened.findViewById<TextView>(R.id.tvDistanceLabel).text)
        assertFalse(reopened.switch(R.id.switchThumbProtection).isChecked)
    }

    @Test
    fun uninstallProtectionAsksForTheDeviceAdminOrSaysItIsActive() {
        val controller = openMain()
        val main = controller.get()
        val button = main.findViewById<Button>(R.id.btnDeviceAdmin)
        button.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val admin = ComponentName(app, DeviceAdmin::class.java)
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.action)
        assertEquals(admin, intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        // The request names DeviceAdmin as the component and carries the app's own explanation
        // string.
        assertEquals(app.getString(R.string.device_admin_description), intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION))

        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        button.performClick()
        assertEquals("Uninstall Protection is already active", ShadowToast.getTextOfLatestToast())
        // With the admin already active the button only toasts; nothing is started.
        assertNull(shadowOf(main).nextStartedActivity)
        // Pausing and resuming the screen refreshes the button: it is relabeled and disabled.
        controller.pause().resume()
        assertEquals("Uninstall Protection is Active", button.text)
        assertFalse(button.isEnabled)
    }
}
