/*
 * Returns the AudioEffectStoreImpl from AudioEffectStoreImpl.lazyInstance, cast from getValue().
 */
package io.trtc.tuikit.atomicxcore.impl.device;

public abstract class DeviceStoreHolder {
    public static AudioEffectStoreImpl getDeviceStore() {
        return (AudioEffectStoreImpl) AudioEffectStoreImpl.lazyInstance.getValue();
    }
}
