/*
 * Flow collector that copies a LiveInfo's ID, owner and maximum seat count into the synchronizer's
 * room-state LiveData fields, converting the owner into a room user info.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import kotlinx.coroutines.flow.FlowCollector

class LiveInfoCollector(
    private val viewModel: LiveStateSynchronizer,
) : FlowCollector<LiveInfo> {

    /**
     * The three fields are set one after another, so observers may briefly see a new room ID
     * alongside the old owner.
     */
    override suspend fun emit(value: LiveInfo) {
        (viewModel.roomState.roomState.roomId as MutableLiveData<String>).setValue(value.liveID)
        (viewModel.roomState.roomState.ownerInfo as MutableLiveData<TUIRoomDefine.UserInfo>)
            .setValue(LiveUserInfoMapper.toRoomUserInfo(value.liveOwner))
        (viewModel.roomState.roomState.maxCoGuestCount as MutableLiveData<Int>).setValue(value.maxSeatCount)
    }
}
