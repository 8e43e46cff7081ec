package util

import java.lang.ref.WeakReference

object CallbackWrapper {
    /**
     * Holds [value] weakly, so the kit never keeps a context or callback alive.
     */
    fun <T> wrap(value: T?): WeakReference<T> = WeakReference(value)
}
