/*
 * Runs the splash screen's PIN flow twice in one test: the first launch asks to create a PIN,
 * refuses one that is not 4 digits, then stores 1234, opens MainActivity and finishes; the second
 * launch finds the stored PIN, asks to unlock, refuses a wrong one and opens MainActivity on the
 * right one.
 */
package com.app.ocusafe

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Types a PIN on the splash screen and confirms it. */
fun enterPin(splash: Activity, pin: String) {
    splash.findViewById<EditText>(R.id.etPin).setText(pin)
    splash.findViewById<Button>(R.id.btnConfirmPin).performClick()
}

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun createsPinOnFirstRunThenUnlocksWithIt() {
        val first = launch()
        assertTrue(first.findViewById<TextView>(R.id.tvPinTitle).text.startsWith("Create a PIN for "))
        // Three digits are refused with a toast, and no activity starts.
        enterPin(first, "123")
        assertEquals("PIN must be 4 digits", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(first).nextStartedActivity)
        enterPin(first, "1234")
        assertEquals("PIN Created Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        val later = launch()
        // The second launch in the same test sees the PIN stored by the first.
        assertEquals("Enter PIN to Unlock", later.findViewById<TextView>(R.id.tvPinTitle).text)
        enterPin(later, "4321")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(later).nextStartedActivity)
        enterPin(later, "1234")
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }
}
