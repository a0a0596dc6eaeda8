/*
 * Mirrors camera status into the room state: each emitted DeviceStatus sets isCameraOpened to true
 * only when it is DeviceStatus.ON.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Camera status collector
 */
internal class CameraOpenedCollector(private val controller: LiveStateSynchronizer) : FlowCollector<DeviceStatus> {
    /**
     * Casts the read-only LiveData to MutableLiveData and calls setValue, which LiveData requires
     * on the main thread.
     */
    override suspend fun emit(value: DeviceStatus) {
        (controller.roomState.mediaState.isCameraOpened as MutableLiveData<Boolean>).value = (value == DeviceStatus.ON)
    }
}
