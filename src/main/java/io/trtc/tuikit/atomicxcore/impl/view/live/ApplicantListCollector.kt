/*
 * Copies each emitted applicant list into the coGuest applicant LiveData of the synchronizer's
 * roomState, converting every entry into a room user info.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import kotlinx.coroutines.flow.FlowCollector

internal class ApplicantListCollector(
    private val outer: LiveStateSynchronizer
) : FlowCollector<List<io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo>> {
    /**
     * The value is written through a cast to MutableLiveData, and LiveData only accepts setValue
     * on the main thread. Every emission replaces the whole set. toSet keeps first-seen order and
     * merges equal entries, so an empty list gives an empty set.
     */
    override suspend fun emit(value: List<io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo>) {
        (outer.roomState.coGuestState.applicantList as MutableLiveData<Set<TUIRoomDefine.UserInfo>>).value =
            value.map { LiveUserInfoMapper.toRoomUserInfo(it) }.toSet()
    }
}
