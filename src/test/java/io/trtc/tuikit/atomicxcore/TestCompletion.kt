package io.trtc.tuikit.atomicxcore

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import org.robolectric.Shadows.shadowOf

/** Records what a store reports through its CompletionHandler. */
class TestCompletion : CompletionHandler {
    var succeeded = false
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
