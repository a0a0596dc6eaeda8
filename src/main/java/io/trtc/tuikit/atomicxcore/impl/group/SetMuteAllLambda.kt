/*
 * Deferred suspend wrapper around store.muteAllMembers. It reports success, or the code and
 * message of a thrown ErrorInfo, to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal class SetMuteAllLambda(
    private val store: GroupMemberStoreImpl,
    private val muted: Boolean,
    private val handler: CompletionHandler?
) : suspend () -> Unit {

    override suspend fun invoke() {
        try {
            store.muteAllMembers(muted)
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
