/*
 * A collector that turns each participant list into the first participant, in list order, whose
 * screenShareStatus is ON, and emits null downstream when none is, including for an empty list.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenShareFirstCollector(private val downstream: FlowCollector<RoomParticipant?>) : FlowCollector<List<RoomParticipant>> {
    override suspend fun emit(value: List<RoomParticipant>) {
        downstream.emit(value.firstOrNull { it.screenShareStatus == DeviceStatus.ON })
    }
}
