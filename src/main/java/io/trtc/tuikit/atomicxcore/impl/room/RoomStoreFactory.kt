/*
 * Function object that returns a new RoomStoreImpl on each call.
 */
package io.trtc.tuikit.atomicxcore.impl.room

/**
 * The companion's instance is one shared factory object.
 */
internal class RoomStoreFactory : () -> RoomStoreImpl {
    companion object {
        val instance = RoomStoreFactory()
    }

    override fun invoke() = RoomStoreImpl()
}
