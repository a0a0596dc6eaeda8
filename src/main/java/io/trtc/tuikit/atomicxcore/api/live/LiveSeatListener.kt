/*
 * Every callback has an empty default body, so subclasses override only the admin microphone or
 * camera events they need.
 */
package io.trtc.tuikit.atomicxcore.api.live

abstract class LiveSeatListener {

    open fun onLocalMicrophoneClosedByAdmin() {}

    open fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {}

    open fun onLocalCameraClosedByAdmin() {}

    open fun onLocalCameraOpenedByAdmin(policy: DeviceControlPolicy) {}
}
