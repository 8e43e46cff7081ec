/*
 * Shows the NFC scan panel that NFCSessionManager places in its status container: the "Message"
 * argument as text, a Glide-loaded ready animation and a cancel button. showError and showSuccess
 * swap in the result animation and text and fade the title and cancel button to full transparency.
 * Both use the binding set in onCreateView, so they work only after the view has been created.
 */
package com.talbeza.upr_unity.minions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.talbeza.upr_unity.R
import com.talbeza.upr_unity.databinding.FragmentNfcStatusBinding

class NfcStatusFragment : Fragment() {

    private lateinit var binding: FragmentNfcStatusBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNfcStatusBinding.inflate(layoutInflater, container, false)

        binding.dialogMessage.text = arguments?.getString("Message")

        // The host activity is expected to be a UnityActivity; stopNFCScan ignores the tap when no
        // session is running.
        binding.cancelScanButton.setOnClickListener {
            val activity = activity as UnityActivity?
            activity?.nfcManager?.stopNFCScan()
        }

        Glide.with(this)
            .load(R.drawable.nfc_ready_animation)
            .into(binding.dialogIcon)

        return binding.root
    }

    fun showError(message: String) {
        binding.dialogTitle.alpha = 0.0f
        binding.dialogMessage.text = message

        Glide.with(this)
            .load(R.drawable.nfc_error_animation)
            .into(binding.dialogIcon)

        binding.cancelScanButton.alpha = 0.0f
    }

    fun showSuccess(message: String) {
        binding.dialogTitle.alpha = 0.0f
        binding.dialogMessage.text = message

        Glide.with(this)
            .load(R.drawable.nfc_success_animation)
            .into(binding.dialogIcon)

        binding.cancelScanButton.alpha = 0.0f
    }
}
