/*
 * Sets a user's remark remotely, then rewrites the matching entry in the store's contacts state
 * and notifies the handler. On ErrorInfo it reports failure and leaves contacts unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update

/** updateContactRemark —— 设置好 userRemark 后本地把 contacts 对应项改写成 remark。 */
internal class UpdateContactRemarkLambda(
    private val store: ContactStoreImpl,
    private val userId: String,
    private val remark: String,
    private val handler: CompletionHandler?,
) {
    suspend operator fun invoke() {
        try {
            store.setUserRemarkSuspend(userId, remark)
            // update applies the transform atomically. Every contact with a matching userID gets
            // the new remark, and the list stays as it is if none match.
            store.contacts.update { list ->
                list.map { info -> if (info.userID == userId) info.copy(remark = remark) else info }
            }
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
