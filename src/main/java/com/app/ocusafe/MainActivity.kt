/*
 * Settings screen that loads stored preferences into its switches and slider, writes each change
 * back through SettingsManager, and starts or stops EyeSafetyService and AppMonitorService as
 * foreground services. Turning protection on needs camera, overlay and usage access; if any is
 * missing, the switch is reverted and a chain begins: runtime permissions through
 * permissionLauncher, then checkSpecialPermissions opens one settings screen at a time. Nothing in
 * this class turns the switch back on after grants, so the user toggles it again. The device-admin
 * button is refreshed in onResume, which covers returning from the system admin screen.
 */
package com.app.ocusafe

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.app.ocusafe.databinding.ActivityMainBinding
import com.google.android.material.slider.Slider

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var devicePolicyManager: DevicePolicyManager
    /**
     * Identifies the DeviceAdmin receiver; the same value is used to check admin status and to
     * request activation.
     */
    private lateinit var componentName: ComponentName

    /**
     * Registered as a property so it exists before the activity starts, which result launchers
     * require. Unless the camera is denied, the flow goes on to the overlay and usage-access
     * screens; a denied notification permission does not stop it.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val cameraGranted = permissions[Manifest.permission.CAMERA] != false
            // The result map only holds requested permissions, so when only POST_NOTIFICATIONS was
            // asked for, the camera key is absent, the lookup gives null, and `!= false` counts
            // that as granted.
            if (cameraGranted) {
                checkSpecialPermissions()
            } else {
                Toast.makeText(this, "Camera permission is required for Eye Protection.", Toast.LENGTH_LONG).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        componentName = ComponentName(this, DeviceAdmin::class.java)

        // setupUI must run before setupListeners so that setting isChecked on the switches does
        // not fire the listeners and start services or rewrite settings.
        setupUI()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs again when the user comes back from the system device-admin screen, so the button
        // shows the new state without waiting for a result.
        updateAdminButtonState()
    }

    private fun setupUI() {
        binding.switchProtection.isChecked = SettingsManager.isProtectionEnabled(this)
        binding.switchThumbProtection.isChecked = SettingsManager.isThumbProtectionEnabled(this)
        val distance = SettingsManager.getDistance(this)
        binding.sliderDistance.value = distance.toFloat()
        binding.tvDistanceLabel.text = "Current: ${distance} cm"
    }

    private fun setupListeners() {
        binding.switchProtection.setOnCheckedChangeListener { _, isChecked ->
            SettingsManager.setProtectionEnabled(this, isChecked)
            if (isChecked) {
                if (areAllPermissionsGranted()) {
                    startAllServices()
                    Toast.makeText(this, "Protection Enabled", Toast.LENGTH_SHORT).show()
                } else {
                    // Reverting the switch fires this listener again with false, so the disabled
                    // branch runs (storing false and stopping both services) before false is
                    // stored once more below.
                    requestAllPermissions()
                    binding.switchProtection.isChecked = false
                    SettingsManager.setProtectionEnabled(this, false)
                }
            } else {
                stopAllServices()
                Toast.makeText(this, "Protection Disabled", Toast.LENGTH_SHORT).show()
            }
        }

        binding.sliderDistance.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}
            // Saving only when the touch ends writes one value per drag rather than one per step;
            // toInt truncates, so 30.0 becomes 30.
            override fun onStopTrackingTouch(slider: Slider) {
                val distance = slider.value.toInt()
                SettingsManager.setDistance(applicationContext, distance)
                binding.tvDistanceLabel.text = "Current: $distance cm"
                Toast.makeText(this@MainActivity, "Distance set to $distance cm", Toast.LENGTH_SHORT).show()
            }
        })

        binding.switchThumbProtection.setOnCheckedChangeListener { _, isChecked ->
            SettingsManager.setThumbProtectionEnabled(this, isChecked)
        }

        binding.btnDeviceAdmin.setOnClickListener {
            if (devicePolicyManager.isAdminActive(componentName)) {
                Toast.makeText(this, "Uninstall Protection is already active", Toast.LENGTH_SHORT).show()
            } else {
                // Opens the system activation screen; the outcome is picked up by
                // updateAdminButtonState in onResume.
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
                    putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
                    putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description))
                }
                startActivity(intent)
            }
        }

        binding.btnAppTimers.setOnClickListener {
            startActivity(Intent(this, AppTimersActivity::class.java))
        }
    }

    /**
     * Once admin is active the button is disabled, so the click handler's already-active branch is
     * reached only if the state changed after the last resume.
     */
    private fun updateAdminButtonState() {
        if (devicePolicyManager.isAdminActive(componentName)) {
            binding.btnDeviceAdmin.text = "Uninstall Protection is Active"
            binding.btnDeviceAdmin.isEnabled = false
        } else {
            binding.btnDeviceAdmin.text = "Enable Uninstall Protection"
            binding.btnDeviceAdmin.isEnabled = true
        }
    }

    /**
     * Requests only runtime permissions that are still missing; POST_NOTIFICATIONS exists only
     * from API 33, so older devices ask for the camera alone. With nothing missing, the flow goes
     * straight to the special permissions.
     */
    private fun requestAllPermissions() {
        val permissionsToRequest = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            checkSpecialPermissions()
        }
    }

    /**
     * Overlay and usage access are granted in system settings, not in a dialog, so there is no
     * callback; returning after the overlay screen keeps the user from being sent to two screens
     * at once, and usage access is asked on a later toggle.
     */
    private fun checkSpecialPermissions() {
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivity(intent)
            Toast.makeText(this, "Please grant 'Display over other apps' permission", Toast.LENGTH_LONG).show()
            return
        }
        if (!hasUsageStatsPermission()) {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            startActivity(intent)
            Toast.makeText(this, "Please grant 'Usage Access' permission", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Notification permission is not part of this check, so protection can start without it.
     */
    private fun areAllPermissionsGranted(): Boolean {
        val cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val overlayGranted = Settings.canDrawOverlays(this)
        val usageStatsGranted = hasUsageStatsPermission()
        return cameraGranted && overlayGranted && usageStatsGranted
    }

    /**
     * Usage access is an app-op rather than a runtime permission; only MODE_ALLOWED counts, so
     * MODE_DEFAULT (no explicit choice yet) reads as not granted.
     */
    private fun hasUsageStatsPermission(): Boolean {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * ContextCompat uses startForegroundService on API 26 and up and startService below; on newer
     * versions each service must call startForeground soon after starting.
     */
    private fun startAllServices() {
        Intent(this, EyeSafetyService::class.java).also { intent -> ContextCompat.startForegroundService(this, intent) }
        Intent(this, AppMonitorService::class.java).also { intent -> ContextCompat.startForegroundService(this, intent) }
    }

    private fun stopAllServices() {
        stopService(Intent(this, EyeSafetyService::class.java))
        stopService(Intent(this, AppMonitorService::class.java))
    }
}
