/*
 * Shows an overlay whose background fades between two resource colors, and stops NFC scanning when
 * paused on a locked device. onCreateView must run first, since it sets the binding and both
 * colors that the animation methods read. makeOpaqueAnimation builds and starts the transition
 * that makeTransparentAnimation later reverses, so the reverse call needs an earlier opaque call.
 */
package com.talbeza.upr_unity.minions

import android.app.KeyguardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talbeza.upr_unity.R
import com.talbeza.upr_unity.databinding.FragmentDisableAppActivityBinding
import kotlin.properties.Delegates

class DisableAppActivityFragment : Fragment() {

    private lateinit var binding: FragmentDisableAppActivityBinding
    /**
     * Delegates.notNull throws if this is read before onCreateView assigns it.
     */
    private var transparentColor by Delegates.notNull<Int>()
    private var transparentBlackColor by Delegates.notNull<Int>()

    fun makeOpaqueAnimation(time: Int){
        val colorArray = arrayOf(
            ColorDrawable(transparentColor),
            ColorDrawable(transparentBlackColor),
        )

        // Each call replaces the drawable, so a later reverse fades back from this newest
        // transition.
        transition = TransitionDrawable(colorArray)
        binding.backgroundView.background = transition
        transition.startTransition(time)
    }

    fun makeTransparentAnimation(time: Int){
        // Throws if makeOpaqueAnimation has not run, since transition is still unset.
        transition.reverseTransition(time)
    }

    private lateinit var transition: TransitionDrawable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentDisableAppActivityBinding.inflate(layoutInflater, container, false)

        transparentColor = ContextCompat.getColor(requireActivity().baseContext, R.color.transparent)
        transparentBlackColor = ContextCompat.getColor(requireActivity().baseContext, R.color.transparent_black)

        // A clickable root consumes touches, so they do not reach views beneath the overlay.
        binding.root.rootView.isClickable = true

        return binding.root
    }

    // Stops NFC scan when device is locked
    override fun onPause() {
        super.onPause()

        val km = context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if(km.isDeviceLocked) {
            // The host must be a UnityActivity; a null host is allowed and skips the stop.
            val activity = (activity as UnityActivity?)
            if(activity != null) {
                val nfcManager = activity.nfcManager
                nfcManager?.stopNFCScan()
            }
        }
    }

}
