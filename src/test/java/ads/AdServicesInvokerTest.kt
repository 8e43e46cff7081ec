/*
 * Checks that AdServicesInvoker.invokeIfAvailable hands back whatever its block returns, turns a
 * NoClassDefFoundError thrown by the block into null, and lets any other throwable reach the
 * caller.
 */
package ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdServicesInvokerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun returnsManagerValueOrNullForMissingAdServices() {
        assertEquals("manager", AdServicesInvoker.invokeIfAvailable(context, "t") { "manager" })
        // This is the error thrown when a class is absent at run time, and it yields null instead
        // of propagating.
        assertNull(AdServicesInvoker.invokeIfAvailable(context, "t") {
            throw NoClassDefFoundError("android/adservices/topics/TopicsManager")
        })
    }

    @Test(expected = IllegalStateException::class)
    fun otherErrorsPropagate() {
        AdServicesInvoker.invokeIfAvailable(context, "t") { throw IllegalStateException() }
    }
}
