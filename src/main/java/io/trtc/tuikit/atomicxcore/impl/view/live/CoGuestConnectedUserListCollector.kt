/*
 * Copies each emitted list of seat users into the room state's co-guest connected user list,
 * converting each user to the room engine's user record.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.FlowCollector

class CoGuestConnectedUserListCollector(private val owner: LiveStateSynchronizer) : FlowCollector<List<SeatUserInfo>> {
    override suspend fun emit(value: List<SeatUserInfo>) {
        // Setting value directly means this emit has to run on the main thread, as MutableLiveData
        // requires.
        val data = owner.roomState.coGuestState.connectedUserList as MutableLiveData<List<TUIRoomDefine.UserInfo>>

        // Keeps only users of the owner's room with a non-empty user ID; if none match, an empty
        // list replaces the previous value.
        data.value = value.filter { it.liveID == owner.roomId && it.userID.isNotEmpty()}
        .map { audienceInfo ->
            TUIRoomDefine.UserInfo().apply {
                userId = audienceInfo.userID
                userName = audienceInfo.userName
                avatarUrl = audienceInfo.avatarURL
            }
        }
    }
}
