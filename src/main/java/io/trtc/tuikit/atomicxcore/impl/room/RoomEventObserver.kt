/*
 * Turns room engine events, each given as an event key and a JSON string, into updates on a room
 * store. When the current room changes, the stored room info is replaced. When a room ends,
 * listeners are notified and the room is then left through the shared store accessor.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.impl.common.GsonHolder
import java.io.StringReader

internal class RoomEventObserver(private val roomStore: RoomStoreImpl) : TUIRoomObserver() {

    override fun on(key: String, jsonData: String) {
        when (key) {
            "roomState.onCurrentRoomChanged" -> {
                val roomInfo = runCatching { jsonData.readField<RoomInfo>("currentRoom") }
                    .getOrNull() ?: RoomInfo()
                // If parsing fails, or the room has an empty roomID, a default RoomInfo is stored
                // instead.
                roomStore.setRoomInfo(if (roomInfo.roomID.isEmpty()) RoomInfo() else roomInfo)
            }
            "roomListener.onRoomEnded" -> {
                val roomInfo = runCatching { jsonData.readField<RoomInfo>("roomInfo") }
                    .getOrNull() ?: RoomInfo()
                val ownerRoomID = runCatching { jsonData.readField<String>("roomID") }
                    .getOrNull() ?: ""
                // Listeners are notified before leaveRoom runs. If roomID is missing or
                // unreadable, leaveRoom gets an empty string.
                roomStore.listenerRegistry.notify(RoomEndedNotifier(roomInfo))
                RoomStoreAccessor.getStore().leaveRoom(ownerRoomID)
            }
        }
    }

    // Reads one top-level field of a JSON object; null when the input is no object or the field is missing.
    private inline fun <reified T : Any> String.readField(name: String): T? {
        JsonReader(StringReader(this)).use { reader ->
            if (reader.peek() != JsonToken.BEGIN_OBJECT) return null
            reader.beginObject()
            while (reader.hasNext()) {
                if (reader.nextName() == name) {
                    // Parses directly from the field's value. If a name appears more than once,
                    // the first match wins.
                    return GsonHolder.gson.fromJson(reader, T::class.java)
                }
                // Skips nested objects and arrays whole, so only top-level names are matched.
                reader.skipValue()
            }
            reader.endObject()
            return null
        }
    }
}
