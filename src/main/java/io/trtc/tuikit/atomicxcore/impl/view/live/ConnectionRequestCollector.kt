/*
 * Mirrors the latest incoming co-host connection request from a flow into the shared co-host
 * state. Each non-null seat user is converted into the engine's connection-user type before it is
 * stored.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.impl.live.LiveMappers
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionRequestCollector(
    private val coreStateProvider: LiveStateSynchronizer
) : FlowCollector<SeatUserInfo?> {
    
    override suspend fun emit(value: SeatUserInfo?) {
        // A null emission writes null directly, clearing any stored request instead of going
        // through the mapper.
        if (value != null) {
            (coreStateProvider.roomState.coHostState.receivedConnectionRequest as MutableLiveData<TUILiveConnectionManager.ConnectionUser?>).value =
                LiveMappers.toConnectionUser(value)
        } else {
            (coreStateProvider.roomState.coHostState.receivedConnectionRequest as MutableLiveData<TUILiveConnectionManager.ConnectionUser?>).value = null
        }
    }
}
