/*
 * Calls an ad services manager factory, logging a debug message and returning null instead of
 * crashing when the needed classes are missing at runtime.
 */
package ads

import android.content.Context
import android.util.Log

internal object AdServicesInvoker {
    fun invokeIfAvailable(context: Context, tag: String, manager: (Context) -> Any?): Any? {
        return try {
            manager(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(
                tag,
                "Unable to find adservices code, check manifest for uses-library tag, versionS=${AdServicesVersion.adServicesVersionS()}"
            )
            null
        }
    }
}
