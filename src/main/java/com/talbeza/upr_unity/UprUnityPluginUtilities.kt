/*
 * Routes string messages to a shared PluginUnityActivity, which must be assigned before a
 * QUIT_GAME message arrives.
 */
package com.talbeza.upr_unity

class UprUnityPluginUtilities {
    companion object {
        lateinit var activity: PluginUnityActivity

        @JvmStatic
        fun unityMessage(message: String) {
            // Any message other than QUIT_GAME is ignored.
            when (message) {
                "QUIT_GAME" -> {
                    activity.quitPlayer()
                }
            }

        }
    }
}
