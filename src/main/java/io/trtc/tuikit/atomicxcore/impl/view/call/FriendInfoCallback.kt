/*
 * Handles a friend-info lookup for a call participant. It picks a display name, stores it in the
 * shared reference, and shows it on the host's name label, or shows the participant id instead.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.jvm.internal.Ref

internal class FriendInfoCallback(
    private val displayNameRef: Ref.ObjectRef<String?>,
    private val host: CallParticipantView,
) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {

    override fun onSuccess(data: List<V2TIMFriendInfoResult>?) {
        // A null or empty result leaves both the label and the reference unchanged.
        if (data != null && data.isNotEmpty()) {
            val friendInfo = data[0].friendInfo
            val userProfile: String? = friendInfo?.userProfile?.nickName
            val friendRemark: String? = friendInfo?.friendRemark
            // A non-empty remark wins; an empty remark "" with nickname "Ann" yields "Ann".
            displayNameRef.element = friendRemark?.takeIf { it.isNotEmpty() } ?: userProfile
            val displayName = displayNameRef.element
            if (!displayName.isNullOrEmpty()) {
                host.textUserName.text = displayNameRef.element
            } else {
                host.textUserName.text = host.participantInfo.id
            }
        }
    }

    override fun onError(code: Int, desc: String?) {
        host.logger.sendLog(2, "getFriendsInfo fail, code=$code message=$desc")
        host.textUserName.text = host.participantInfo.id
    }
}
