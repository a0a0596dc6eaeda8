/*
 * Flow collector that publishes each invitee list to the synchronizer's co-guest invitee LiveData,
 * converting every LiveUserInfo into a room user info.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.FlowCollector

class InviteeListCollector(
    private val viewModel: LiveStateSynchronizer,
) : FlowCollector<List<LiveUserInfo>> {

    /**
     * The result is a Set, so mapped entries that are equal collapse into one; an empty list
     * publishes an empty set.
     */
    override suspend fun emit(value: List<LiveUserInfo>) {
        (viewModel.roomState.coGuestState.inviteeList as MutableLiveData<Set<TUIRoomDefine.UserInfo>>)
            .setValue(value.map { LiveUserInfoMapper.toRoomUserInfo(it) }.toSet())
    }
}
