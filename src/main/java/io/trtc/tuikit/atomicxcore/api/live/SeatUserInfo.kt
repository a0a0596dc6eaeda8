/*
 * Immutable description of one user on a seat: identity, role, live ID, microphone and camera
 * states, the flags that allow opening each, and suspension status. Every field has a default, so
 * the no-argument constructor gives empty strings, the GENERAL_USER role, both devices OFF, both
 * permissions true and suspension NONE. The hand-written equals and hashCode cover the same ten
 * fields.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

data class SeatUserInfo(
    /**
     * User ID.
     */
    val userID: String = "",

    /**
     * Nickname.
     */
    val userName: String = "",

    /**
     * Avatar.
     */
    val avatarURL: String = "",

    /**
     * User role.
     */
    val role: Role = Role.GENERAL_USER,

    /**
     * LiveID
     */
    val liveID: String = "",
    /**
     * Microphone status.
     */
    val microphoneStatus: DeviceStatus = DeviceStatus.OFF,

    /**
     * Allow audience to open microphone to connect.
     */
    val allowOpenMicrophone: Boolean = true,

    /**
     * Camera status.
     */
    val cameraStatus: DeviceStatus = DeviceStatus.OFF,

    /**
     * Allow audience to open camera to connect.
     */
    val allowOpenCamera: Boolean = true,

    /**
     * User suspension status.
     */
    val userSuspendStatus: SuspendStatus = SuspendStatus.NONE
) {
    /**
     * Folds all ten fields with the multiply-by-31 scheme, booleans counting as 1 or 0, so any two
     * instances that equals accepts always hash alike.
     */
    override fun hashCode(): Int {
        var result = userID.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + avatarURL.hashCode()
        result = 31 * result + role.hashCode()
        result = 31 * result + liveID.hashCode()
        result = 31 * result + microphoneStatus.hashCode()
        result = 31 * result + (if (allowOpenMicrophone) 1 else 0)
        result = 31 * result + cameraStatus.hashCode()
        result = 31 * result + (if (allowOpenCamera) 1 else 0)
        result = 31 * result + userSuspendStatus.hashCode()
        return result
    }

    /**
     * Compares the same ten fields that hashCode uses; when a property is added, both lists must
     * change together, or hash-based sets and maps will treat equal users as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Data classes cannot be subclassed, so only SeatUserInfo instances get past this check.
        if (other !is SeatUserInfo) return false
        if (userID != other.userID) return false
        if (userName != other.userName) return false
        if (avatarURL != other.avatarURL) return false
        if (role != other.role) return false
        if (liveID != other.liveID) return false
        if (microphoneStatus != other.microphoneStatus) return false
        if (allowOpenMicrophone != other.allowOpenMicrophone) return false
        if (cameraStatus != other.cameraStatus) return false
        if (allowOpenCamera != other.allowOpenCamera) return false
        if (userSuspendStatus != other.userSuspendStatus) return false
        return true
    }
}
