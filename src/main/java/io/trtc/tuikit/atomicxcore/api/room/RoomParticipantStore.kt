package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreAccessor
import java.util.HashMap

/**
 * Room participant management Store
 *
 * Core features:
 * - Participant information management: Manage all participant information in the room
 * - Audience management: Manage room audience list and promotion/demotion operations
 * - Permission management: Room administrator and ownership permission management
 * - Device management: Internal device management within the room
 * - Lifecycle: Independent instance per room
 *
 * Usage example:
 * ```kotlin
 * val store = RoomParticipantStore.create(roomID)
 * store.getState().participantList.collect { participants ->
 *     // Participant list updates
 * }
 * store.kickUser(userID, completion)
 * ```
 */
abstract class RoomParticipantStore {

    // ========== State Queries ==========

    /**
     * Get a snapshot of all state data
     */
    abstract fun getState(): RoomParticipantState

    // ========== Participant Management ==========

    abstract fun getParticipantList(cursor: String, completion: ListResultCompletionHandler<RoomParticipant>)

    // ========== Message Control ==========

    abstract fun disableAllMessages(disable: Boolean, completion: CompletionHandler)

    abstract fun disableUserMessage(userID: String, disable: Boolean, completion: CompletionHandler)

    // ========== Audience Management ==========

    abstract fun getAudienceList(cursor: String, completion: ListResultCompletionHandler<RoomUser>)

    // ========== Participant Management Operations ==========

    abstract fun updateParticipantNameCard(userID: String, nameCard: String, completion: CompletionHandler)

    /**
     * The metadata map is passed through as given.
     */
    abstract fun updateParticipantMetaData(userID: String, metaData: HashMap<String, String>, completion: CompletionHandler)

    abstract fun closeParticipantDevice(userID: String, device: DeviceType, completion: CompletionHandler)

    abstract fun kickUser(userID: String, completion: CompletionHandler)

    abstract fun transferOwner(userID: String, completion: CompletionHandler)

    // ========== Permission Management ==========

    abstract fun setAdmin(userID: String, completion: CompletionHandler)

    abstract fun revokeAdmin(userID: String, completion: CompletionHandler)

    abstract fun disableAllDevices(device: DeviceType, disable: Boolean, completion: CompletionHandler)

    // ========== Audience and Participant Conversion ==========

    abstract fun promoteAudienceToParticipant(userID: String, completion: CompletionHandler)

    abstract fun demoteParticipantToAudience(userID: String, completion: CompletionHandler)

    // ========== User Search ==========

    abstract fun searchUsers(keyword: String, completion: ListResultCompletionHandler<RoomUser>)

    // ========== Internal Device Management (within Room) ==========

    abstract fun muteMicrophone()

    abstract fun unmuteMicrophone(completion: CompletionHandler)

    abstract fun acceptOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler)

    abstract fun declineOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler)

    /**
     * Device comes before userID here, while the invitation methods take userID first, so
     * arguments must not be swapped between them.
     */
    abstract fun approveOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler)

    abstract fun rejectOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler)

    /**
     * The timeout defaults to 0 when omitted.
     */
    abstract fun inviteToOpenDevice(userID: String, device: DeviceType, timeout: Int = 0, completion: CompletionHandler)

    abstract fun cancelOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler)

    /**
     * The timeout defaults to 0 when omitted, as in inviteToOpenDevice.
     */
    abstract fun requestToOpenDevice(device: DeviceType, timeout: Int = 0, completion: CompletionHandler)

    abstract fun cancelOpenDeviceRequest(device: DeviceType, completion: CompletionHandler)

    // ========== Event Subscription ==========

    abstract fun addRoomParticipantListener(listener: RoomParticipantListener)

    /**
     * This pairs with addRoomParticipantListener and takes the same listener object that was
     * added.
     */
    abstract fun removeRoomParticipantListener(listener: RoomParticipantListener)

    companion object {

        /**
         * Create RoomParticipantStore instance
         *
         * @param roomID Room ID
         * @return Returns the RoomParticipantStore instance for the specified room
         */
        @JvmStatic
        @Throws(Exception::class)
        fun create(roomID: String): RoomParticipantStore {
            // One store per room, made on first request and kept by the registry until the room
            // is left.
            return RoomStoreAccessor.getInstance().getStore(RoomParticipantStore::class.java, roomID)
        }
    }
}
