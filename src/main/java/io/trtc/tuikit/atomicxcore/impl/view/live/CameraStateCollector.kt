/*
 * Mirrors each collected device status into the shared room state as a camera-opened boolean.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CameraStateCollector(
    private val coreStateProvider: LiveStateSynchronizer
) : FlowCollector<Any> {
    
    /**
     * Only DeviceStatus.ON yields true; any other status yields false, and a value that is not a
     * DeviceStatus throws.
     */
    override suspend fun emit(value: Any) {
        (coreStateProvider.roomState.mediaState.isCameraOpened as MutableLiveData<Boolean>)
            .value = (value as DeviceStatus) == DeviceStatus.ON
    }
}
