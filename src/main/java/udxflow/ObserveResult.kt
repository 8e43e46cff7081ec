package udxflow

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Hands every value of this flow to [handler] on the main thread until [owner] is destroyed. The
 * collection starts at once, so a value sent right after this call is not missed.
 */
fun <T> Flow<T>.observeResult(owner: LifecycleOwner, handler: (T) -> Unit): Job =
    owner.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        collect { handler(it) }
    }
