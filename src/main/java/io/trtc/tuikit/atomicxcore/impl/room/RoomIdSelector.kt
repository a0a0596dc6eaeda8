/*
 * Key function mapping a room to its roomID, used to match list entries.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

internal val RoomIdSelector: (RoomInfo) -> String = { it.roomID }
