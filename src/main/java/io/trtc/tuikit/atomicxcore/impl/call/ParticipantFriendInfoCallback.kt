/*
 * Fills in the display name and avatar for one call participant from a friend-info lookup and
 * merges the participant into the store's participant set. On failure, the lookup is logged and
 * the participant is added as it was given. On success, only the first returned entry is used: an
 * existing entry with the same id is replaced by a copy, otherwise the given participant object is
 * changed and appended.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo

import kotlinx.coroutines.flow.update

internal class ParticipantFriendInfoCallback(
    private val store: CallStoreImpl,
    private val participant: CallParticipantInfo
) : TUICommonDefine.ValueCallback {
    override fun onError(errCode: Int, errMsg: String?) {
        CallLogger.logCallState(
            2,
            "getFriendsInfo fail, errCode: $errCode errMsg: $errMsg"
        )
        store.participantsFlow.update { (it + participant).toCollection(LinkedHashSet()) }
    }

    override fun onSuccess(data: Any?) {
        @Suppress("UNCHECKED_CAST")
        val friendInfo = (data as List<CallParticipantInfo>)[0]
        // Remark wins over name, and name over id; for example remark "" and name "Li" gives "Li".
        val friendName = when {
            friendInfo.remark.isNotEmpty() -> friendInfo.remark
            friendInfo.name.isNotEmpty() -> friendInfo.name
            else -> friendInfo.id
        }
        val participants = store.participantsFlow.value
        // Matching is by id, so an entry already added elsewhere is updated rather than
        // duplicated.
        if (participants.any { it.id == friendInfo.id }) {
            store.participantsFlow.update { current ->
                current.map {
                    if (it.id == friendInfo.id) it.copy(name = friendName, avatarURL = friendInfo.avatarURL) else it
                }.toCollection(LinkedHashSet())
            }
        } else {
            // This changes the caller's participant object itself before it is added.
            participant.name = friendName
            participant.avatarURL = friendInfo.avatarURL
            store.participantsFlow.update { (it + participant).toCollection(LinkedHashSet()) }
        }
    }
}
