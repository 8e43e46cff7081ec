package com.talbeza.upr_unity

import android.app.Activity
import android.os.Bundle
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player for "launchUnity"; registers itself with UprUnityPluginUtilities so that
 * "QUIT_GAME" quits it.
 */
class PluginUnityActivity : Activity() {

    private lateinit var unityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer.view)
        unityPlayer.requestFocus()
        UprUnityPluginUtilities.activity = this
    }

    override fun onPause() {
        super.onPause()
        unityPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        unityPlayer.resume()
    }

    override fun onDestroy() {
        // Quits the player before the activity itself is destroyed.
        unityPlayer.quit()
        super.onDestroy()
    }

    fun quitPlayer() {
        unityPlayer.quit()
        finish()
    }
}
