/*
 * Returns the LiveStoreFactory held by its lazyInstance, cast from the lazy value.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

public abstract class LiveStoreProvider {
    public static LiveStoreFactory getLiveStore() {
        return (LiveStoreFactory) LiveStoreFactory.lazyInstance.getValue();
    }
}
