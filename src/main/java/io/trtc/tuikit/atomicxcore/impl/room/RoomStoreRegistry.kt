/*
 * Prepares and tears down per-room stores around entering and leaving a room. beforeEnterRoom
 * gives device focus to the room, prepares the shared room store, creates or fetches the room's
 * participant store and notifies the live barrage store. afterEnterRoom passes the joined room's
 * info to the stores kept for that room ID. leaveRoom removes those stores, tells each one,
 * releases the live and resets the device store. Stores only land in the map through getStore, so
 * for each room the expected order is before, after, then leave.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.AutoLoginManager
import io.trtc.tuikit.atomicxcore.impl.live.LiveEventListener
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory
import java.util.concurrent.ConcurrentHashMap

internal class RoomStoreRegistry {

    companion object {
        @JvmField
        val lazyInstance = lazy(NewRoomStateFactory)

        fun getSharedRoomStore() = lazyInstance.value
    }

    // Per-room stores, keyed by room ID and then by store class name.
    private val storesByRoomId: ConcurrentHashMap<String, MutableMap<String, RoomMarker>> = ConcurrentHashMap()

    init {
        // Each new registry starts auto-login when it is constructed.
        AutoLoginManager.startAutoLogin()
    }

    // The room store is a single shared instance for all rooms.
    private fun <T> getSharedStore(): T {
        @Suppress("UNCHECKED_CAST")
        return RoomStoreImpl.shared as T
    }

    internal fun <T> getStore(clazz: Class<T>, roomID: String): T {
        // The room's inner map is created on the first request for that ID. It stays in place even
        // if the lookup below throws.
        val roomStores = storesByRoomId.getOrPut(roomID) { ConcurrentHashMap() }
        val key = clazz.name

        val anyStore = roomStores.getOrPut(key) {
            // Only RoomParticipantStore is supported. Asking for any other class, such as
            // RoomStore, throws and caches nothing.
            when (clazz.name) {
                RoomParticipantStore::class.java.name -> {
                    RoomParticipantStoreImpl(roomID)
                }

                else -> throw Exception("type is not supported")
            }
        }

        @Suppress("UNCHECKED_CAST")
        return anyStore as T
    }

    fun beforeEnterRoom(roomID: String) {
        DeviceStore.shared().setFocus(DeviceFocusOwner.Room)

        // The subject matches the first case, so the shared RoomStoreImpl is always used here and
        // the per-room path is not taken.
        val roomStore = when (RoomStore::class.java.name) {
            RoomStore::class.java.name -> {
                getSharedStore<RoomStore>()
            }
            else -> {
                getStore(RoomStore::class.java, roomID)
            }
        }
        if (roomStore is RoomMarker) {
            (roomStore as RoomParticipantStoreImpl).beforeEnterRoom(roomID)
        }

        val roomParticipantStore = when (RoomParticipantStore::class.java.name) {
            RoomStore::class.java.name -> {
                getSharedStore<RoomParticipantStore>()
            }
            else -> {
                // The names differ, so this branch runs. It creates the room's
                // RoomParticipantStoreImpl, and afterEnterRoom and leaveRoom later find it by this
                // entry.
                getStore(RoomParticipantStore::class.java, roomID)
            }
        }
        if (roomParticipantStore is RoomMarker) {
            (roomParticipantStore as RoomParticipantStoreImpl).beforeEnterRoom(roomID)
        }

        val liveStore = LiveStoreFactory.instance
        // BarrageStore's name matches none of the listed cases, so the live store's barrage store
        // for this room is used. It is told the live is about to be entered only if it listens
        // for live events.
        when (BarrageStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance()
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance()
            DeviceStore::class.java.name -> {
                val store = DeviceStoreImpl.getInstance()
                store
            }
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo()
            else -> liveStore.getStore(BarrageStore::class.java, roomID)
        }.let { store ->
            if (store is LiveEventListener) {
                store.onBeforeEnterLive(roomID)
            }
        }
    }

    fun leaveRoom(roomID: String) {
        // The stores are removed before they are told to leave, so a later entry with the same ID
        // builds fresh ones. Each value is cast to RoomParticipantStoreImpl.
        storesByRoomId.remove(roomID)?.forEach { (_, store) ->
            (store as RoomParticipantStoreImpl).leaveRoom(roomID)
        }

        LiveStoreFactory.instance.releaseLive(roomID)
        DeviceStore.shared().reset()
    }

    fun afterEnterRoom(roomInfo: RoomInfo) {
        // A room ID with no stored entry, for example one never passed to beforeEnterRoom, does
        // nothing.
        storesByRoomId[roomInfo.roomID]?.forEach { (_, store) ->
            (store as RoomParticipantStoreImpl).afterEnterRoom(roomInfo)
        }
    }
}
