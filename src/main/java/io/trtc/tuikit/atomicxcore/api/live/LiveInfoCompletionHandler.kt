/*
 * Callback pair that delivers either a LiveInfo or an error code with its description.
 */
package io.trtc.tuikit.atomicxcore.api.live

interface LiveInfoCompletionHandler {
    fun onSuccess(liveInfo: LiveInfo)
    fun onFailure(code: Int, desc: String)
}
