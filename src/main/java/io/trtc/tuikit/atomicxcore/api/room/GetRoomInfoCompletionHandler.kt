package io.trtc.tuikit.atomicxcore.api.room

/**
 * Completion handler for getting room information
 */
interface GetRoomInfoCompletionHandler {
    /**
     * Success callback
     * @param roomInfo Room information
     */
    fun onSuccess(roomInfo: RoomInfo)
    
    /**
     * Failure callback
     * @param code Error code
     * @param desc Error description
     */
    fun onFailure(code: Int, desc: String)
}
