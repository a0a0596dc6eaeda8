package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

internal class RequestListLoadCallback(private val manager: CoGuestStoreImpl) : 
    TUIRoomDefine.RequestListCallback {
    /**
     * Appends to, never replaces, the existing applicant list, so loading twice duplicates
     * entries; the map keeps the last request per user.
     */
    override fun onSuccess(list: List<TUIRoomDefine.Request>) {
        list.forEach { request ->
            val currentList = manager.applicantListFlow.value.toMutableList()
            currentList.add(UserInfoMapper.fromRequest(request))
            manager.applicantListFlow.value = currentList
            manager.applicationMap[request.userId] = request
        }
    }

    /**
     * Errors are ignored, leaving the applicant list as it was.
     */
    override fun onError(error: TUICommonDefine.Error, message: String) {
    }
}
