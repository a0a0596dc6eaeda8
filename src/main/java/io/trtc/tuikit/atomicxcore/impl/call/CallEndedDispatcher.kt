/*
 * Holds the values of one ended call and, for each listener it is applied to, forwards them as
 * onCallEnded arguments with null values replaced by defaults.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Bridges an `onCallEnded` callback into a [CallListener] listener dispatcher.
 */
class CallEndedDispatcher(
    private val callId: String?,
    private val mediaType: TUICallDefine.MediaType?,
    private val endReason: TUICallDefine.CallEndReason?,
    private val userData: String?
) : (CallListener) -> Unit {
    override fun invoke(listener: CallListener) {
        // Null callId and userData become empty strings, and a null or unmatched media type falls
        // back to Audio.
        listener.onCallEnded(
            callId ?: "",
            CallConverter.toCallMediaType(mediaType) ?: CallMediaType.Audio,
            CallConverter.toCallEndReason(endReason),
            userData ?: ""
        )
    }
}
