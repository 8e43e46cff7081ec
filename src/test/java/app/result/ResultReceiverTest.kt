/*
 * Sends a ResultReceiver through a Parcel and checks that results given to the copy's callback
 * reach the original receiver in call order, null bundles included. Recorder logs each result as
 * code:value of key k.
 */
package app.result

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultReceiverTest {
    private class Recorder(handler: Handler?) : ResultReceiver(handler) {
        val results = mutableListOf<String>()
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            results += "$resultCode:${resultData?.getString("k")}"
        }
    }

    private fun copyOf(receiver: ResultReceiver): ResultReceiver {
        val parcel = Parcel.obtain()
        receiver.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The parcel is recycled only after createFromParcel has read from it.
        return ResultReceiver.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun copyPostsResultToOriginalThroughItsHandler() {
        val original = Recorder(Handler(Looper.getMainLooper()))
        // Pausing the main looper keeps the result queued, so the empty check before idle shows
        // that delivery goes through the original's Handler and not inline.
        shadowOf(Looper.getMainLooper()).pause()
        copyOf(original).callback.onReceiveResult(7, Bundle().apply { putString("k", "v") })
        assertEquals(emptyList<String>(), original.results)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7:v"), original.results)
    }

    @Test
    fun proxyCarriesResultAcrossTheBinder() {
        // With no Handler the result is delivered directly, so no looper idling is needed below.
        val original = Recorder(null)
        val proxy = ResultCallback.ResultCallbackStub.ResultCallbackProxy(copyOf(original).callback.asBinder())
        proxy.onReceiveResult(3, Bundle().apply { putString("k", "w") })
        proxy.onReceiveResult(4, null)
        assertEquals(listOf("3:w", "4:null"), original.results)
    }
}
