/*
 * Returns the LiveListStoreImpl held by its lazyInstance, cast from the lazy value.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

public abstract class CoreStoreProvider {
    public static LiveListStoreImpl getCoreStore() {
        return (LiveListStoreImpl) LiveListStoreImpl.lazyInstance.getValue();
    }
}
