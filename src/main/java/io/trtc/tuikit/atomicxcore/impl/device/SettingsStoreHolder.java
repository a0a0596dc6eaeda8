/*
 * Returns the BaseBeautyStoreImpl from BaseBeautyStoreImpl.lazyInstance, cast from getValue().
 */
package io.trtc.tuikit.atomicxcore.impl.device;

public abstract class SettingsStoreHolder {
    public static BaseBeautyStoreImpl getSettingsStore() {
        return (BaseBeautyStoreImpl) BaseBeautyStoreImpl.lazyInstance.getValue();
    }
}
