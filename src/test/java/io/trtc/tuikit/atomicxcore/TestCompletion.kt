package io.trtc.tuikit.atomicxcore

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import org.robolectric.Shadows.shadowOf

/** Records what a store reports through its CompletionHandler. */
class TestCompletion : CompletionHandler {
    var succeeded = false
    /**
     * Both stay null unless onFailure runs; succeeded then stays false.
     */
    var code: Int? = null
    var desc: String? = null

    override fun onSuccess() {
        succeeded = true
    }

    override fun onFailure(code: Int, desc: String) {
        this.code = code
        this.desc = desc
    }
}

/** Runs what the stand-ins posted to the main looper. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Calls a store with a [TestCompletion], runs the main looper, and gives what the store reported. */
fun complete(action: (TestCompletion) -> Unit): TestCompletion = TestCompletion().also {
    action(it)
    // Idling the main looper lets the store's posted callbacks run before the result is read.
    idleMain()
}
