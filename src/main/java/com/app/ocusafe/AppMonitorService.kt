/*
 * Runs as a foreground service that, every two seconds on the main thread, picks the package with
 * the latest use time in the past minute as the foreground app. It adds one two-second tick to
 * that app's count for the day and covers the screen with an overlay once the count reaches the
 * app's limit in minutes. The counts and the day they belong to share one preferences file, which
 * is wiped when the day of the year changes. onStartCommand starts the loop, and onDestroy stops
 * it and removes the overlay.
 */
package com.app.ocusafe

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AppMonitorService : Service() {

    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private var windowManager: WindowManager? = null
    private var blockView: View? = null
    /**
     * Holds one Long of milliseconds per package name, next to the LAST_CHECKED_DAY_KEY entry.
     */
    private lateinit var dailyUsagePrefs: SharedPreferences
    /**
     * Day-of-year of the last reset, saved with the counts so that a service recreated on a later
     * day still clears them.
     */
    private var lastCheckedDay: Int = -1

    companion object {
        const val APP_MONITOR_CHANNEL_ID = "AppMonitorServiceChannel"
        private const val DAILY_USAGE_PREFS = "OcusafeDailyUsage"
        private const val LAST_CHECKED_DAY_KEY = "lastCheckedDay"
    }

    override fun onCreate() {
        super.onCreate()
        // The main looper lets the ticks touch the overlay window without switching threads.
        handler = Handler(Looper.getMainLooper())
        dailyUsagePrefs = getSharedPreferences(DAILY_USAGE_PREFS, MODE_PRIVATE)
        // A value of -1 means no day was ever saved, so the first tick always resets the counts.
        lastCheckedDay = dailyUsagePrefs.getInt(LAST_CHECKED_DAY_KEY, -1)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        setupMonitoring()
        // START_STICKY asks the system to recreate the service after it is killed, and the saved
        // day keeps the counts from the same day.
        return START_STICKY
    }

    /**
     * The channel has to exist before the notification is posted. Creating it again on a later
     * start command keeps the existing one.
     */
    private fun startForegroundService() {
        val serviceChannel = NotificationChannel(
            APP_MONITOR_CHANNEL_ID,
            "App Usage Monitor",
            NotificationManager.IMPORTANCE_LOW
        )
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(serviceChannel)

        val notification = NotificationCompat.Builder(this, APP_MONITOR_CHANNEL_ID)
            .setContentTitle("Ocusafe Active")
            .setContentText("Monitoring app usage for time limits.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        
        startForeground(2, notification)
    }

    private fun setupMonitoring() {
        // A later start command keeps the loop that is already running.
        if (::runnable.isInitialized) return
        // The runnable posts itself again at the end of each tick, which keeps the loop going
        // until onDestroy removes the pending post.
        runnable = Runnable {
            checkForDayChange()
            checkForegroundApp()
            handler.postDelayed(runnable, 2000) // Check every 2 seconds
        }
        handler.post(runnable)
    }

    private fun checkForDayChange() {
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (currentDay != lastCheckedDay) {
            Log.d("AppMonitorService", "New day detected. Resetting daily usage.")
            // clear() drops every package's count along with the old day. For example, a saved day
            // of 45 and a current day of 46 empty the file and store 46.
            dailyUsagePrefs.edit().clear().putInt(LAST_CHECKED_DAY_KEY, currentDay).apply()
            lastCheckedDay = currentDay
        }
    }

    private fun checkForegroundApp() {
        val usageStatsManager = getSystemService(USAGE_STATS_SERVICE) as UsageStatsManager
        val currentTime = System.currentTimeMillis()
        // Check usage stats for the last minute to find the most recently used app
        val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - TimeUnit.MINUTES.toMillis(1), currentTime)

        // With no usage data, the overlay is left as it is for this tick.
        if (stats.isNullOrEmpty()) return

        // The package with the largest lastTimeUsed is taken as the app now in front.
        val foregroundApp = stats.sortedByDescending { it.lastTimeUsed }.firstOrNull()?.packageName ?: return

        // Skip this app and the launcher
        if (foregroundApp == packageName || isLauncher(foregroundApp)) {
            // Leaving for this app or the home screen lifts any overlay.
            hideBlockOverlay()
            return
        }

        val limitInMinutes = TimerManager.getTimer(this, foregroundApp)

        // A limit of zero or less means no limit, so no time is counted.
        if (limitInMinutes > 0) {
            val currentUsage = dailyUsagePrefs.getLong(foregroundApp, 0)
            val newUsage = currentUsage + 2000 // Increment by our check interval
            dailyUsagePrefs.edit().putLong(foregroundApp, newUsage).apply()

            // toMinutes truncates, so with a limit of 1, 29 ticks (58000 ms) give 0 minutes and 30
            // ticks (60000 ms) give 1 minute, which blocks the app.
            if (TimeUnit.MILLISECONDS.toMinutes(newUsage) >= limitInMinutes) {
                showBlockOverlay()
            } else {
                hideBlockOverlay()
            }
        } else {
            hideBlockOverlay() // No timer set for this app, so ensure it's not blocked
        }
    }

    private fun isLauncher(packageName: String): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        // Resolves the default home activity, so only the current default launcher matches.
        val resolveInfo = packageManager.resolveActivity(intent, 0)
        return resolveInfo?.activityInfo?.packageName == packageName
    }

    private fun showBlockOverlay() {
        // The overlay is added only once, and later ticks over the limit reuse it.
        if (blockView == null) {
            windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            blockView = inflater.inflate(R.layout.block_overlay, null)

            // A full-screen overlay window that does not take focus, so key input still goes to
            // the app below.
            val layoutParams = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            try {
                windowManager?.addView(blockView, layoutParams)
            } catch (e: Exception) {
                 Log.e("AppMonitorService", "Failed to add block view", e)
            }
        }
    }

    private fun hideBlockOverlay() {
        blockView?.let {
            try {
                windowManager?.removeView(it)
            } catch (e: Exception) {
                Log.e("AppMonitorService", "Failed to remove block view", e)
            } finally {
                // Clearing the view even when removal throws lets a later showBlockOverlay add a
                // fresh view.
                blockView = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending tick before the overlay is removed, so no tick can show it again
        // afterwards.
        handler.removeCallbacks(runnable)
        hideBlockOverlay()
    }
}
