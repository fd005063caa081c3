/*
 * Reads and writes the app's PINs, protection switches and distance threshold as key-value pairs
 * in one private SharedPreferences file, so every screen sees the same values. Each getter
 * supplies a default when its key is absent, and each setter saves with apply.
 */
package com.app.ocusafe

import android.content.Context
import android.content.SharedPreferences

object SettingsManager {
    /**
     * All keys here share this one file; a key added later must not reuse an existing name or it
     * overwrites that value.
     */
    private const val PREFS_NAME = "OcusafeSettings"
    private const val KEY_PROTECTION_ENABLED = "protection_enabled"
    private const val KEY_DISTANCE_THRESHOLD = "distance_threshold"
    private const val KEY_SETTINGS_PIN = "settings_pin"
    private const val KEY_APP_LOCK_PIN = "app_lock_pin"
    // Key to save the thumb protection setting
    private const val KEY_THUMB_PROTECTION_ENABLED = "thumb_protection_enabled"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // --- App Lock PIN Methods ---
    fun setAppLockPin(context: Context, pin: String) {
        // apply saves to disk in the background, but the in-memory value is updated at once, so a
        // read right after this in the same process sees the new PIN.
        getPrefs(context).edit().putString(KEY_APP_LOCK_PIN, pin).apply()
    }

    fun getAppLockPin(context: Context): String? {
        return getPrefs(context).getString(KEY_APP_LOCK_PIN, null)
    }

    fun isAppLockPinSet(context: Context): Boolean {
        // Only an absent key counts as unset; any stored String, whatever its length, counts as
        // set.
        return getAppLockPin(context) != null
    }

    // --- Settings PIN Methods ---
    fun setSettingsPin(context: Context, pin: String) {
        getPrefs(context).edit().putString(KEY_SETTINGS_PIN, pin).apply()
    }

    fun getSettingsPin(context: Context): String? {
        return getPrefs(context).getString(KEY_SETTINGS_PIN, null)
    }

    fun isSettingsPinSet(context: Context): Boolean {
        return getSettingsPin(context) != null
    }

    // --- Protection and Distance Methods ---
    fun setProtectionEnabled(context: Context, isEnabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_PROTECTION_ENABLED, isEnabled).apply()
    }

    fun isProtectionEnabled(context: Context): Boolean {
        // Defaults to false, so protection is off until the user turns it on.
        return getPrefs(context).getBoolean(KEY_PROTECTION_ENABLED, false)
    }

    fun setDistance(context: Context, distance: Int) {
        getPrefs(context).edit().putInt(KEY_DISTANCE_THRESHOLD, distance).apply()
    }

    fun getDistance(context: Context): Int {
        // 30 cm is used until the slider in MainActivity stores a value.
        return getPrefs(context).getInt(KEY_DISTANCE_THRESHOLD, 30)
    }

    // --- Thumb Protection Methods ---
    fun setThumbProtectionEnabled(context: Context, isEnabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_THUMB_PROTECTION_ENABLED, isEnabled).apply()
    }

    fun isThumbProtectionEnabled(context: Context): Boolean {
        // Enabled by default
        return getPrefs(context).getBoolean(KEY_THUMB_PROTECTION_ENABLED, true)
    }
}
