/*
 * Checks the per-app limit screen end to end: launcher apps are registered with the shadow package
 * manager, MainActivity is opened through the splash PIN, and its App Timers button yields the
 * intent that builds AppTimersActivity. Rows come from a list filled off the main thread, so rows
 * waits for it and forces a layout before reading them; setTimer goes through a row's dialog and
 * returns the toast it leaves, while TimerManager confirms what was saved.
 */
package com.app.ocusafe

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTimersTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun installLauncherApp(packageName: String, label: String) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                // nonLocalizedLabel gives the app its label without any string resource.
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
            }
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, info)
    }

    /** The list is loaded off the main thread; waits for it and lays it out. */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rvAppTimers)
        idleUntil { list.adapter != null }
        // The list makes row views only when laid out; an exact 480 by 800 pass gives both rows
        // room to be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun setTimer(row: View, entry: String): String {
        row.findViewById<Button>(R.id.btnSetTimer).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's text field is found by walking the view tree depth first and taking the
        // first EditText.
        fun find(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(entry)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the toast and the row update posted by the positive button land before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun listsLauncherAppsAndSetsAndRemovesTheirTimers() {
        installLauncherApp("com.example.zeta", "Zeta")
        installLauncherApp("com.example.alpha", "alpha")
        TimerManager.setTimer(app, "com.example.zeta", 15)
        val main = openMain().get()
        main.findViewById<Button>(R.id.btnAppTimers).performClick()
        val timers = Robolectric.buildActivity(AppTimersActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        val rows = rows(timers)
        // alpha comes before Zeta, so the order ignores case: a plain string compare puts the
        // capital Z first.
        assertEquals(listOf("alpha", "Zeta"), rows.map { it.text(R.id.tvAppName) })
        assertEquals(listOf("No Limit Set", "Limit: 15 minutes"), rows.map { it.text(R.id.tvTimeLimit) })
        assertNotNull(rows[0].findViewById<android.widget.ImageView>(R.id.ivAppIcon).drawable)

        assertEquals("Timer set to 20 minutes", setTimer(rows[0], "20"))
        assertEquals("Limit: 20 minutes", rows[0].text(R.id.tvTimeLimit))
        assertEquals(20L, TimerManager.getTimer(app, "com.example.alpha"))
        assertEquals("Please enter a number", setTimer(rows[0], ""))
        // Twenty digits exceed Long's range, so the entry is refused with its own message and the
        // saved 20 stays.
        assertEquals("Please enter a valid number", setTimer(rows[0], "99999999999999999999"))
        assertEquals(20L, TimerManager.getTimer(app, "com.example.alpha"))
        assertEquals("Timer removed", setTimer(rows[1], "0"))
        assertEquals("No Limit Set", rows[1].text(R.id.tvTimeLimit))
        // A zero entry removes the limit; getTimer then gives -1.
        assertEquals(-1L, TimerManager.getTimer(app, "com.example.zeta"))

        val toolbar = timers.findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(timers.isFinishing)
    }
}
