/*
 * Rebuilds roomState's battlingUserList from each emitted list of seat users, turning every
 * SeatUserInfo into a new BattleUser.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import kotlinx.coroutines.flow.FlowCollector

internal class BattlingUserListCollector(
    private val outer: LiveStateSynchronizer
) : FlowCollector<List<io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo>> {
    /**
     * Order and length follow the input, so two seat users give two BattleUsers and an empty list
     * clears it. The value is written through a cast to MutableLiveData, so this must run on the
     * main thread.
     */
    override suspend fun emit(value: List<io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo>) {
        (outer.roomState.battleState.battlingUserList as MutableLiveData<List<TUILiveBattleManager.BattleUser>>).value = value.map { user ->
            TUILiveBattleManager.BattleUser().apply {
                // The seat user's liveID goes into roomId.
                roomId = user.liveID
                userId = user.userID
                userName = user.userName
                avatarUrl = user.avatarURL
                // Score is not present in SeatUserInfo, so every rebuilt BattleUser starts at 0,
                // and any earlier score is lost on each emission.
                score = 0
            }
        }
    }
}
