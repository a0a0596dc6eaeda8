package io.trtc.tuikit.atomicxcore.impl.room;

public abstract class RoomStoreAccessor {

    // Returns the lazily created shared registry instance.
    public static RoomStoreRegistry getInstance() {
        // The cast relies on lazyInstance always holding a RoomStoreRegistry.
        return (RoomStoreRegistry) RoomStoreRegistry.lazyInstance.getValue();
    }

    // The same registry, under the name the stores use.
    public static RoomStoreRegistry getStore() {
        return getInstance();
    }
}
