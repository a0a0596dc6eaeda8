/*
 * Converts IM friend lookup results into CallParticipantInfo entries, one per result in order, and
 * hands the list to the ParticipantFriendInfoCallback; errors pass through unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo

internal class FriendInfoCallback(val callback: ParticipantFriendInfoCallback) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {

  override fun onSuccess(list: List<V2TIMFriendInfoResult>) {
    // An empty result returns without calling the callback at all.
    if (list.isEmpty()) {
      return
    }
    val resultList = mutableListOf<CallParticipantInfo>()
    for (resultInfo in list) {
      // A null friend info or profile leaves the affected fields as empty strings.
      val friendInfo = resultInfo.friendInfo
      val info = CallParticipantInfo().apply {
        id = friendInfo?.userID.orEmpty()
        remark = friendInfo?.friendRemark.orEmpty()
        name = friendInfo?.userProfile?.nickName.orEmpty()
        avatarURL = friendInfo?.userProfile?.faceUrl.orEmpty()
      }
      resultList.add(info)
    }
    callback.onSuccess(resultList)
  }

  override fun onError(errCode: Int, errMsg: String?) {
    callback.onError(errCode, errMsg)
  }
}
