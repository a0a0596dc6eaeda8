/*
 * Maps each emitted seat user list through LiveMappers.toConnectionUser and publishes it as the
 * owner's co-host connected user list.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager

import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.impl.live.LiveMappers

import kotlinx.coroutines.flow.FlowCollector

class ConnectedUserListCollector(
    @JvmField val owner: LiveStateSynchronizer,
) : FlowCollector<List<SeatUserInfo>> {

    override suspend fun emit(value: List<SeatUserInfo>) {
        // The cast below throws ClassCastException if the LiveData is not mutable, and setting
        // value on MutableLiveData must happen on the main thread; an empty list publishes an
        // empty list.
        val connectedList = value.map { LiveMappers.toConnectionUser(it) }
        (owner.roomState.coHostState.connectedUserList
                as MutableLiveData<List<TUILiveConnectionManager.ConnectionUser>>).value = connectedList
    }
}
