/*
 * Shows each installed app as a RecyclerView row with its icon, its name and its current per-app
 * time limit, and lets the user change that limit in a dialog. The adapter inflates one item
 * binding per holder and binds each holder to the list entry at its position. The holder reads the
 * stored limit from TimerManager and writes changes back to it when Save is pressed. After a save
 * or removal the holder reads the limit again and updates only its own text, without notifying the
 * adapter.
 */
package com.app.ocusafe

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.ocusafe.databinding.ItemAppTimerBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AppTimersAdapter(
    private val context: Context,
    private val appList: List<InstalledAppInfo>
) : RecyclerView.Adapter<AppTimersAdapter.TimerViewHolder>() {

    inner class TimerViewHolder(val binding: ItemAppTimerBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(appInfo: InstalledAppInfo) {
            binding.ivAppIcon.setImageDrawable(appInfo.appIcon)
            binding.tvAppName.text = appInfo.appName
            updateLimitText(appInfo.packageName)

            binding.btnSetTimer.setOnClickListener {
                showSetTimerDialog(appInfo)
            }
        }

        /**
         * A stored value of zero or less shows as no limit; for example, a stored 30 reads "Limit:
         * 30 minutes".
         */
        fun updateLimitText(packageName: String) {
            val timerInMinutes = TimerManager.getTimer(context, packageName)
            binding.tvTimeLimit.text = if (timerInMinutes > 0) {
                "Limit: $timerInMinutes minutes"
            } else {
                "No Limit Set"
            }
        }

        /**
         * In the Save handler, 0 removes the limit and any positive whole number becomes the new
         * limit. Blank or unparseable text only shows a toast and leaves the stored limit as it
         * was.
         */
        private fun showSetTimerDialog(appInfo: InstalledAppInfo) {
            val builder = MaterialAlertDialogBuilder(context)
            builder.setTitle("Set timer for ${appInfo.appName}")

            val input = EditText(context)
            // The number keyboard only makes digits easy to type; the Save handler still parses
            // and checks the text.
            input.inputType = InputType.TYPE_CLASS_NUMBER
            input.hint = "Enter minutes (0 to remove limit)"
            // Add some padding
            input.setPadding(60, 40, 60, 40)
            builder.setView(input)

            builder.setPositiveButton("Save") { _, _ ->
                val enteredMinutesStr = input.text.toString()
                if (enteredMinutesStr.isNotBlank()) {
                    // toLongOrNull gives null for non-numeric text and for values too large for a
                    // Long, so both fall into the invalid branch instead of throwing; for example,
                    // "45" becomes 45 and is saved.
                    val minutes = enteredMinutesStr.toLongOrNull()
                    if (minutes != null && minutes >= 0) {
                        if (minutes == 0L) {
                            TimerManager.removeTimer(context, appInfo.packageName)
                            Toast.makeText(context, "Timer removed", Toast.LENGTH_SHORT).show()
                        } else {
                            TimerManager.setTimer(context, appInfo.packageName, minutes)
                            Toast.makeText(context, "Timer set to $minutes minutes", Toast.LENGTH_SHORT).show()
                        }
                        // Reading back from TimerManager makes the row show what was actually
                        // stored.
                        updateLimitText(appInfo.packageName) // Refresh the text
                    } else {
                        Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, "Please enter a number", Toast.LENGTH_SHORT).show()
                }
            }
            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.cancel()
            }
            builder.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimerViewHolder {
        val binding = ItemAppTimerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimerViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TimerViewHolder, position: Int) {
        // bind is called again each time a holder is reused, and setOnClickListener replaces the
        // earlier listener, so the dialog always targets the app now shown.
        holder.bind(appList[position])
    }

    override fun getItemCount(): Int = appList.size
}
