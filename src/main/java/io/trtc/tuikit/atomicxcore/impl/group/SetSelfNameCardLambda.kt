/*
 * Sets the current user's name card through the store. After success, it copies the new value onto
 * the logged-in user's entry in membersFlow, then notifies the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update

internal class SetSelfNameCardLambda(
    private val store: GroupMemberStoreImpl,
    private val value: String,
    private val handler: CompletionHandler?
) : suspend () -> Unit {

    override suspend fun invoke() {
        try {
            store.setNameCard(value)
            store.membersFlow.update { current ->
                current.map {
                    // The login user is read again for each member inside map, and a null login
                    // user is compared as an empty string.
                    if (it.userID == V2TIMManager.getInstance().loginUser ?: "") it.copy(nameCard = value) else it
                }
            }
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
