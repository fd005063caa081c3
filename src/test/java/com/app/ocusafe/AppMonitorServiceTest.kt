/*
 * Drives the usage monitor under Robolectric: a test sets a daily limit with TimerManager, fakes
 * the front app with usage stats whose last-used time keeps growing, starts the service as
 * MainActivity does, then advances the main looper and counts the overlays put over other apps.
 * The counts assume a check every 2 s that credits 2 s of use, so a 1-minute limit blocks at the
 * thirtieth check.
 */
package com.app.ocusafe

import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.WindowManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.TimeZone

/** The views that the app has put over other apps. */
fun overlayViews() = Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java))
    .views.filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

@RunWith(RobolectricTestRunner::class)
class AppMonitorServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Grows with each call, so the entry added last always carries the latest last-used time of
     * all entries.
     */
    private var lastUsed = 1L
    /**
     * Captured before the test body runs, so restoreZone can put back the default that the
     * day-change test overrides.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun bringToFront(packageName: String) {
        // A span from 0 to Long.MAX_VALUE puts the entry inside any time window the stats are
        // queried for.
        val stats = UsageStatsBuilder.newBuilder().setPackageName(packageName)
            .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed++).build()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats)
    }

    private fun overlays() = overlayViews().size

    private fun startMonitor(): ServiceController<AppMonitorService> =
        Robolectric.buildService(AppMonitorService::class.java, startedByMain(AppMonitorService::class.java)).create().startCommand(0, 1)

    @Test
    fun blocksAnAppOnceItsDailyLimitIsUsedUp() {
        TimerManager.setTimer(app, "com.example.game", 1)
        bringToFront("com.example.game")
        val service = startMonitor().startCommand(0, 2) // switched on again: still one check per 2 s
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        looper.idleFor(Duration.ofSeconds(56)) // 29 checks: 58 s of use
        assertEquals(0, overlays())
        looper.idleFor(Duration.ofSeconds(2)) // 60 s: the limit
        assertEquals(1, overlays())
        // A zero result means FLAG_NOT_TOUCHABLE is clear, so the overlay takes the touches meant
        // for the app under it.
        assertEquals(0, (overlayViews()[0].layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        looper.idleFor(Duration.ofSeconds(2)) // still over it: the same overlay
        assertEquals(1, overlays())

        bringToFront("com.example.notes") // no limit set
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(0, overlays())
        bringToFront("com.example.game")
        looper.idleFor(Duration.ofSeconds(2))
        // The day's use is kept while another app is in front, so the game is blocked again at its
        // very next check.
        assertEquals(1, overlays())
        service.destroy()
        assertEquals(0, overlays())
    }

    @Test
    fun neverBlocksThisAppOrTheHomeLauncher() {
        val home = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.home"; name = "Home" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home)
        TimerManager.setTimer(app, "com.example.home", 1)
        // Both get a 1-minute limit and 70 s in front, well past 60 s, so no overlay here can only
        // come from the exemption.
        TimerManager.setTimer(app, app.packageName, 1)
        bringToFront("com.example.home")
        startMonitor()
        looper.idleFor(Duration.ofSeconds(70))
        bringToFront(app.packageName)
        looper.idleFor(Duration.ofSeconds(70))
        assertEquals(0, overlays())
    }

    @Test
    fun clearsTheCountsWhenTheDayChanges() {
        // Twelve hours behind UTC, then fourteen ahead: the calendar day is always another.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        TimerManager.setTimer(app, "com.example.game", 1)
        bringToFront("com.example.game")
        val first = startMonitor()
        looper.idleFor(Duration.ofSeconds(58))
        // Worked count: the check at start plus one per 2 s over 58 s make 30 checks, 60 s of use,
        // so the overlay is up.
        assertEquals(1, overlays())
        first.destroy()
        // Recreated by the system on the next day, with no intent.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
        Robolectric.buildService(AppMonitorService::class.java).create().startCommand(0, 1)
        // Checked before any idling: the new day's count starts at zero, so no overlay comes back
        // on start.
        assertEquals(0, overlays())
        looper.idleFor(Duration.ofSeconds(58))
        // Blocked again only after the full 58 s, so the use of the day before was not carried
        // over.
        assertEquals(1, overlays())
        // While it runs, the day changes again.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(0, overlays())
    }
}
