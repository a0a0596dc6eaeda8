/*
 * A collector placed in front of a downstream collector that forwards each participant list with
 * only the participants whose cameraStatus is ON; an empty result is still emitted, not skipped.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import kotlinx.coroutines.flow.FlowCollector

internal class CameraOnFilterCollector(private val downstream: FlowCollector<List<RoomParticipant>>) : FlowCollector<List<RoomParticipant>> {
    override suspend fun emit(value: List<RoomParticipant>) {
        downstream.emit(value.filter { it.cameraStatus == DeviceStatus.ON })
    }
}
