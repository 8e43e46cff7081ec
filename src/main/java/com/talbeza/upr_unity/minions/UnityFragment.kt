/*
 * Hosts a UnityPlayer view inside a fragment and forwards native messages to the Unity side.
 * Messages sent before the view exists are queued in cachedMessages and flushed once onCreateView
 * has attached the player. After that, sendMessage delivers each message directly to the "Main
 * Camera" object's processMessageFromNative method. Fragment lifecycle callbacks drive the
 * player's pause, resume and quit, while the helper methods wrap their payloads in a NativeMessage
 * with an action id.
 */
package com.talbeza.upr_unity.minions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.unity3d.player.UnityPlayer
import com.talbeza.upr_unity.databinding.FragmentUnityBinding

class UnityFragment: Fragment() {
    //region fields
    private lateinit var binding: FragmentUnityBinding
    private var unityPlayer: UnityPlayer? = null

    private var isInitialized = false
    private val cachedMessages = ArrayList<CachedMessage>()
    //endregion

    //region private functions
    private fun sendCachedMessages() {
        // The flag is set before the flush, so every message sent afterwards skips the queue.
        isInitialized = true
        for (message in cachedMessages) {
            UnityPlayer.UnitySendMessage(message.gameObject, message.method, message.message)
        }
        // Clearing the queue after the loop keeps a later onCreateView from sending these messages
        // again.
        cachedMessages.clear()
    }
    //endregion

    //region override fun
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A view created again, e.g. back from the back stack, replaces the previous player.
        unityPlayer?.quit()
        unityPlayer = UnityPlayer(requireActivity())
        binding = FragmentUnityBinding.inflate(layoutInflater)
        binding.unityFrameLayout.addView(unityPlayer!!.view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Focus is requested and window focus is reported as gained before the queued messages are
        // flushed.
        unityPlayer!!.requestFocus()
        unityPlayer!!.windowFocusChanged(true)
        sendCachedMessages()
        return binding.root
    }

    override fun onDestroy() {
        // Quits the player before the fragment's own destruction runs.
        quitUnity();
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pauseUnity()
    }

    override fun onResume() {
        super.onResume()
        resumeUnity()
    }
    //endregion

    //region public fun
    fun openScene(sceneName: String) {
        sendMessage(NativeMessage(NativeActionIdentifiers.OpenScene.id, sceneName, null, null))
    }

    fun pauseUnity() {
        // These methods use !!, so calling them before onCreateView has created a player throws
        // NullPointerException.
        unityPlayer!!.pause()
    }

    fun quitUnity() {
        unityPlayer!!.quit()
    }

    fun resumeUnity() {
        unityPlayer!!.resume()
    }

    fun sendMessage(message: NativeMessage) {
        // Until onCreateView has run, the message is stored with the same target and method, to be
        // replayed later in the order it arrived.
        if (isInitialized) {
            UnityPlayer.UnitySendMessage("Main Camera", "processMessageFromNative", message.toJson())
        } else {
            val cachedMessage = CachedMessage("Main Camera", "processMessageFromNative", message.toJson())
            cachedMessages.add(cachedMessage)
        }
    }

    fun initialLoad(initialLoad: InitialLoad) {
        sendMessage(NativeMessage(NativeActionIdentifiers.InitialLoad.id, initialLoad.toJson(), null, null))
    }

    fun sendUniversalID(universalID: String) {
        sendMessage(NativeMessage(NativeActionIdentifiers.ReceiveUniversalID.id, universalID, null, null))
    }
    //endregion

    data class CachedMessage(val gameObject: String, val method: String, val message: String)
}
