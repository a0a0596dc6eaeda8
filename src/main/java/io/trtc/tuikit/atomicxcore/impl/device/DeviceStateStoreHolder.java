/*
 * Returns the DeviceStoreImpl from DeviceStoreImpl.lazyInstance, cast from getValue().
 */
package io.trtc.tuikit.atomicxcore.impl.device;

public abstract class DeviceStateStoreHolder {
    public static DeviceStoreImpl getDeviceStateStore() {
        return (DeviceStoreImpl) DeviceStoreImpl.lazyInstance.getValue();
    }
}
