/*
 * Wraps store.muteMember in a suspend function object so it can be launched later. Success goes to
 * the optional handler, and an ErrorInfo becomes onFailure with its code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal class MuteMemberLambda(
    private val store: GroupMemberStoreImpl,
    private val userId: String,
    private val muteSeconds: Long,
    private val handler: CompletionHandler?
) : suspend () -> Unit {

    override suspend fun invoke() {
        try {
            store.muteMember(userId, muteSeconds)
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
