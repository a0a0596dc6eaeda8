/*
 * Selector that maps a room participant to its userID.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal val ParticipantUserIdSelector: (RoomParticipant) -> String = { it.userID }
