/*
 * A stateless function object handed to the registry's notify; it calls
 * onSmartCellularSwitchRecommended on the listener it is given.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import io.trtc.tuikit.atomicxcore.api.device.DeviceListener

internal object SmartCellularNotifier : Function1<DeviceListener, Unit> {
    override fun invoke(listener: DeviceListener) {
        listener.onSmartCellularSwitchRecommended()
    }
}
