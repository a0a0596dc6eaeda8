package io.trtc.tuikit.atomicxcore.api.room

/**
 * Completion handler for call user to room operation
 */
interface CallUserToRoomCompletionHandler {
    /**
     * Success callback with detailed results for each user
     * @param result Map of user ID to call result
     */
    fun onSuccess(result: Map<String, RoomCallResult>)
    
    /**
     * Failure callback
     * @param code Error code
     * @param desc Error description
     */
    fun onFailure(code: Int, desc: String)
}
