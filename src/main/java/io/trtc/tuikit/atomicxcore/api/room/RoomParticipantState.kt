package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * Room participant management state
 *
 * Contains room-level participant management related state (centralized storage by roomID)
 */
data class RoomParticipantState(
    // ========== Participant Lists ==========

    /**
     * Participant list (current party members, not including audience)
     */
    val participantList: StateFlow<List<RoomParticipant>>,

    /**
     * Cursor for participant list pagination
     */
    val participantListCursor: StateFlow<String>,

    /**
     * Audience list (current audience members)
     */
    val audienceList: StateFlow<List<RoomUser>>,

    /**
     * Cursor for audience list pagination
     */
    val audienceListCursor: StateFlow<String>,

    /**
     * Room administrator list
     */
    val adminList: StateFlow<List<RoomUser>>,

    /**
     * List of users banned from sending messages
     */
    val messageDisabledUserList: StateFlow<List<RoomUser>>,

    /**
     * List of participants with video enabled
     */
    val participantListWithVideo: StateFlow<List<RoomParticipant>>,

    /**
     * Participant currently sharing screen
     */
    val participantWithScreen: StateFlow<RoomParticipant>,

    /**
     * Pending device opening/closing requests (room-level state)
     */
    val pendingDeviceApplications: StateFlow<List<DeviceRequestInfo>>,

    val pendingDeviceInvitations: StateFlow<List<DeviceRequestInfo>>,

    /**
     * Current speaking volume of each user (in the room)
     */
    val speakingUsers: StateFlow<Map<String, Int>>,

    /**
     * Network quality of each user (in the room)
     */
    val networkQualities: StateFlow<Map<String, NetworkInfo?>>,

    val pendingParticipantList: StateFlow<List<RoomParticipant>>,

    val localParticipant: StateFlow<RoomParticipant>
)
