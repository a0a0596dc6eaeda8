/*
 * Fetches info for the given user IDs through the store. It then passes either the result or the
 * ErrorInfo's code and message to the required handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.group.MembersInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

class MembersInfoFetcher(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: MembersInfoCompletionHandler,
) {
    suspend fun fetch() {
        try {
            val result = repository.fetchMembersInfo(members)
            handler.onSuccess(result)
        } catch (error: ErrorInfo) {
            handler.onFailure(error.code, error.message)
        }
    }
}
