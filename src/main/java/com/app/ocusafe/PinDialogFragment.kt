/*
 * Confirmation dialog that compares the typed text with the stored settings PIN and calls the
 * listener only on a match; any other input shows a toast.
 */
package com.app.ocusafe

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.app.ocusafe.databinding.DialogPinBinding

class PinDialogFragment : DialogFragment() {

    interface OnPinEnteredListener {
        fun onPinSuccess()
    }

    /**
     * A plain field, so it is not restored if the fragment is recreated; the caller must set it.
     */
    var listener: OnPinEnteredListener? = null

    companion object {
        fun newInstance(isSetup: Boolean): PinDialogFragment {
            return PinDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogPinBinding.inflate(requireActivity().layoutInflater)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(binding.root)
            .setPositiveButton("Confirm") { _, _ ->
                val pin = binding.etPin.text.toString()
                val context = requireContext()
                // When no settings PIN is stored, the stored value is null and never equals the
                // entered String, so every entry is rejected.
                if (SettingsManager.getSettingsPin(context) == pin) {
                    // AlertDialog buttons dismiss the dialog by default, so it closes after both a
                    // match and a mismatch.
                    listener?.onPinSuccess()
                } else {
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        return builder.create()
    }
}
