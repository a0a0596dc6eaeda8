/*
 * Declares the call API: placing, joining, accepting, rejecting, inviting to and hanging up calls,
 * plus listener registration and paged call history. Callers reach it through the shared instance,
 * which comes from CallStoreImpl.shared(). They read state from observerState, and each operation
 * takes an optional CompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.call.CallStoreImpl

abstract class CallStore {
    abstract val observerState: CallState

    companion object {
        @JvmStatic
        val shared: CallStore = CallStoreImpl.shared()
    }

    // MARK: - Call Control

    abstract fun calls(participantIds: List<String>, mediaType: CallMediaType,
                       params: CallParams?, completion: CompletionHandler?)

    abstract fun join(callId: String, completion: CompletionHandler?)

    abstract fun accept(completion: CompletionHandler?)

    abstract fun hangup(completion: CompletionHandler?)

    abstract fun reject(completion: CompletionHandler?)

    abstract fun invite(participantIds: List<String>, params: CallParams?,
                        completion: CompletionHandler?)

    // MARK: - Listeners

    abstract fun addListener(listener: CallListener)

    abstract fun removeListener(listener: CallListener)

    // MARK: - Call Records

    abstract fun queryRecentCalls(cursor: String, count: Int, completion: CompletionHandler?)

    abstract fun deleteRecentCalls(callIdList: List<String>, completion: CompletionHandler?)
}
