/*
 * Wraps any receiver in a WeakReference, which does not keep it alive.
 */
package reference

import java.lang.ref.WeakReference

fun <T> T.toWeakReference(): WeakReference<T> = WeakReference(this)
