package udxflow

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Results of one kind, handed to a single observer at a time.
 */
class ResultFlow<T> {
    internal val values = MutableSharedFlow<T>(extraBufferCapacity = 8)
    internal var observer: Job? = null

    internal suspend fun send(value: T) = values.emit(value)
}

/**
 * Hands every later value to [handler] on the main thread until [owner] is destroyed. The
 * collection starts at once, so a value sent right after this call is not missed, and it replaces
 * the earlier observer, so a second start does not deliver each result twice.
 */
fun <T> ResultFlow<T>.observeResult(owner: LifecycleOwner, handler: (T) -> Unit): Job {
    observer?.cancel()
    return owner.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        values.collect { handler(it) }
    }.also { observer = it }
}
