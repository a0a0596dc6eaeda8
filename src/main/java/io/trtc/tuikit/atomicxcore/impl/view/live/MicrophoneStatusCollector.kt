/*
 * Mirrors microphone status into the room state: each emitted DeviceStatus sets isMicrophoneOpened
 * to true only when it is DeviceStatus.ON.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Microphone status collector
 */
internal class MicrophoneStatusCollector(private val controller: LiveStateSynchronizer) : FlowCollector<DeviceStatus> {
    /**
     * Sets the value through a MutableLiveData cast; LiveData requires setValue on the main
     * thread.
     */
    override suspend fun emit(value: DeviceStatus) {
        (controller.roomState.mediaState.isMicrophoneOpened as MutableLiveData<Boolean>).value = (value == DeviceStatus.ON)
    }
}
