/*
 * Tests the Adobe analytics plugin through the TestDart channel helper. setAnalyticConfig sets up
 * MobileCore with the application, the Flutter wrapper type, the app id from adobeKey, and a fixed
 * set of extensions, and then starts it. deploymentFlavor true sets verbose logging, and false
 * leaves the log level unchanged. MobileCore state is static, so the second test sets a known
 * level before its call.
 */
package plugins

import app.analytics.adobe.AdobeAnalyticsPlugin
import com.adobe.marketing.mobile.LogLevel
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.WrapperType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdobeAnalyticsPluginTest {
    private val dart = TestDart(AdobeAnalyticsPlugin())

    @Test
    fun setAnalyticConfigInitialisesTheSdk() {
        // The reply is the string the plugin passes to success.
        val reply = dart.call("upr_analytics_adobe", "setAnalyticConfig", mapOf("adobeKey" to "key-1", "deploymentFlavor" to true))

        assertEquals("Success Adobe initialized", reply)
        assertEquals(RuntimeEnvironment.getApplication(), MobileCore.getApplication())
        assertEquals(WrapperType.FLUTTER, MobileCore.getWrapperType())
        assertEquals(LogLevel.VERBOSE, MobileCore.getLogLevel())
        assertEquals("key-1", MobileCore.getAppId())
        // Extensions are registered in this exact order, and the list is compared by simple class
        // name.
        assertEquals(listOf("Analytics", "Identity", "Target", "Lifecycle", "UserProfile", "Campaign", "Places", "Assurance"),
            MobileCore.getRegisteredExtensions().map { it.simpleName })
        assertTrue(MobileCore.isStarted())
    }

    @Test
    fun logLevelStaysWithoutTheFlagAndOtherMethodsAreNotImplemented() {
        // Setting ERROR first shows that a false flag leaves an existing level unchanged.
        MobileCore.setLogLevel(LogLevel.ERROR)

        dart.call("upr_analytics_adobe", "setAnalyticConfig", mapOf("adobeKey" to "key-2", "deploymentFlavor" to false))

        assertEquals(LogLevel.ERROR, MobileCore.getLogLevel())
        assertEquals("key-2", MobileCore.getAppId())
        // TestDart turns a notImplemented reply into this string.
        assertEquals("notImplemented", dart.call("upr_analytics_adobe", "trackState"))
    }
}
