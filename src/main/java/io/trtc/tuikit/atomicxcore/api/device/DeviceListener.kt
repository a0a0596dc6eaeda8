/*
 * Callback with an empty default body, so implementers override only if needed.
 */
package io.trtc.tuikit.atomicxcore.api.device

interface DeviceListener {
    fun onSmartCellularSwitchRecommended() {}
}
