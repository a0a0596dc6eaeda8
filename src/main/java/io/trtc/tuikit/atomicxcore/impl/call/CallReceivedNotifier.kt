/*
 * Captures one incoming call's engine values and, for each listener it is applied to, reports them
 * through onCallReceived with null-safe defaults.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Bridges an `onCallReceived` callback into a [CallListener] listener dispatcher.
 */
class CallReceivedNotifier(
    private val callId: String?,
    private val mediaType: TUICallDefine.MediaType?,
    private val extraInfo: TUICallDefine.CallObserverExtraInfo?
) : (CallListener) -> Unit {
    override fun invoke(listener: CallListener) {
        // userData is taken from extraInfo, so a null extraInfo or null userData is sent as an
        // empty string.
        listener.onCallReceived(
            callId ?: "",
            CallConverter.toCallMediaType(mediaType) ?: CallMediaType.Audio,
            extraInfo?.userData ?: ""
        )
    }
}
