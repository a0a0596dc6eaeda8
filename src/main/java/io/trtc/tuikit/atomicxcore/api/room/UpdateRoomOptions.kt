/*
 * Holds a room name and password, plus Int single-bit flags 8 and 8192.
 */
package io.trtc.tuikit.atomicxcore.api.room

data class UpdateRoomOptions(
    var roomName: String = "",
    var password: String = "",
) {
    enum class ModifyFlag(val value : Int) {
        ROOM_NAME(1 shl 3),
        PASSWORD(1 shl 13),
    }
}
