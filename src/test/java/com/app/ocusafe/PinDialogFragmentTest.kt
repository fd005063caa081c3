/*
 * Checks PinDialogFragment against the settings PIN kept by SettingsManager: each confirm shows a
 * fresh dialog over MainActivity with a listener that counts successes, types an entry and presses
 * the positive button. A wrong PIN, or any PIN before one is stored, toasts and counts nothing;
 * the right one counts once and toasts nothing.
 */
package com.app.ocusafe

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PinDialogFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = openMain().get()
    private var successes = 0

    /** Shows the dialog as a caller does, with a listener, and gives the dialog that opened. */
    private fun show(): AlertDialog {
        val fragment = PinDialogFragment.newInstance(false)
        fragment.listener = object : PinDialogFragment.OnPinEnteredListener {
            override fun onPinSuccess() { successes++ }
        }
        fragment.show(main.supportFragmentManager, "pin")
        // Runs the show transaction now so the dialog exists when it is returned.
        main.supportFragmentManager.executePendingTransactions()
        return fragment.dialog as AlertDialog
    }

    private fun confirm(entry: String) {
        val dialog = show()
        dialog.findViewById<EditText>(R.id.etPin).setText(entry)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun confirmsOnlyTheStoredSettingsPin() {
        // Opening MainActivity has already toasted, so toasts are counted from here.
        val toasts = ShadowToast.shownToastCount()
        confirm("2468")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast()) // none stored yet
        assertEquals(0, successes)

        SettingsManager.setSettingsPin(app, "2468")
        confirm("1357")
        assertEquals(0, successes)
        // Two toasts so far: one per rejected entry.
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        confirm("2468")
        assertEquals(1, successes)
        assertEquals(toasts + 2, ShadowToast.shownToastCount())

        val dialog = show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button closes the dialog without calling the listener.
        assertFalse(dialog.isShowing)
        assertEquals(1, successes)
    }
}
