package com.app.ocusafe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the activity that the manifest's launcher intent resolves to, as a launcher does. */
@Suppress("UNCHECKED_CAST")
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent.setClassName(app, name)).setup().get()
}

/** Runs the main looper until [done] holds, for work that other threads hand back to it. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * The app's start in its host: `mvn test -Dtest=Launch` opens the launcher screen and prints
 * the text that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = launch()
        println("Launched ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { view.hint ?: "" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
