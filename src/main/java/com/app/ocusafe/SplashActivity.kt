/*
 * Entry screen that works in one of two modes, chosen once in onCreate: if an app-lock PIN is
 * stored it asks for it and opens MainActivity on an exact match, and otherwise it stores the
 * first four-character entry as the new PIN. Both success paths leave through navigateToMain.
 */
package com.app.ocusafe

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.ocusafe.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupPinScreen()
    }

    private fun setupPinScreen() {
        // Checked only at creation; the create branch saves the PIN and leaves at once, so this
        // mode never needs to switch while the screen is open.
        val isPinSet = SettingsManager.isAppLockPinSet(this)

        if (isPinSet) {
            // If PIN is already set, show the unlock screen.
            binding.tvPinTitle.text = "Enter PIN to Unlock"
            binding.btnConfirmPin.setOnClickListener {
                val enteredPin = binding.etPin.text.toString()
                val savedPin = SettingsManager.getAppLockPin(this)

                // In this branch a PIN is stored, so savedPin is not null and the test is an
                // exact, case-sensitive String match.
                if (enteredPin == savedPin) {
                    navigateToMain()
                } else {
                    Toast.makeText(this, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // If this is the first time, show the create PIN screen.
            binding.tvPinTitle.text = "Create a PIN for Ocusafe"
            binding.btnConfirmPin.setOnClickListener {
                val newPin = binding.etPin.text.toString()
                // Only the length is checked here: exactly 4 characters are accepted, so 3 or 5
                // show the error toast.
                if (newPin.length == 4) {
                    SettingsManager.setAppLockPin(this, newPin)
                    Toast.makeText(this, "PIN Created Successfully", Toast.LENGTH_SHORT).show()
                    navigateToMain()
                } else {
                    Toast.makeText(this, "PIN must be 4 digits", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish() // Close the splash activity so the user can't go back to it.
    }
}
