package com.app.ocusafe

import android.content.Context
import android.content.SharedPreferences

/**
 * Kept in its own file, keyed directly by package name, so each app has one timer and setting it
 * again overwrites it.
 */
object TimerManager {
    private const val PREFS_NAME = "OcusafeAppTimers"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Save a timer for a specific app, setting it to the number of minutes
    fun setTimer(context: Context, packageName: String, minutes: Long) {
        getPrefs(context).edit().putLong(packageName, minutes).apply()
    }

    // Get the timer for a specific app
    fun getTimer(context: Context, packageName: String): Long {
        // Returns -1 if no timer is set
        return getPrefs(context).getLong(packageName, -1L)
    }

    // Remove a timer for an app
    fun removeTimer(context: Context, packageName: String) {
        getPrefs(context).edit().remove(packageName).apply()
    }
}
