/*
 * Supplies a new RoomStoreRegistry each time this no-argument function object is invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.room

internal object NewRoomStateFactory : () -> RoomStoreRegistry {
    override fun invoke(): RoomStoreRegistry {
        return RoomStoreRegistry()
    }
}
