/*
 * AVStatistics is a mutable value holder for one user's stream statistics, with equality, hashing
 * and text form written out field by field over all seven properties.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * Live Stream Statistics Information
 *
 * Contains statistics about a user's stream: video bitrate, resolution and frame rate,
 * and audio sample rate and bitrate.
 */
data class AVStatistics(
    var userID: String = "",
    var videoBitrate: Int = 0,
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var frameRate: Int = 0,
    var audioSampleRate: Int = 0,
    var audioBitrate: Int = 0,
) {
    /**
     * Combines fields in declaration order with multiplier 31, wrapping on Int overflow;
     * videoWidth is multiplied by 31^4, so a width change of 1 alone shifts the hash by 923521.
     */
    override fun hashCode(): Int {
        // Every field is a var, so changing one after the object is used as a hash key changes its
        // hash and breaks lookups.
        var hash = userID.hashCode()
        hash = 31 * hash + videoBitrate
        hash = 31 * hash + videoWidth
        hash = 31 * hash + videoHeight
        hash = 31 * hash + frameRate
        hash = 31 * hash + audioSampleRate
        hash = 31 * hash + audioBitrate
        return hash
    }

    /**
     * Compares the same seven fields that hashCode uses, so equal objects always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AVStatistics) return false

        if (this.userID != other.userID) return false
        if (this.videoBitrate != other.videoBitrate) return false
        if (this.videoWidth != other.videoWidth) return false
        if (this.videoHeight != other.videoHeight) return false
        if (this.frameRate != other.frameRate) return false
        if (this.audioSampleRate != other.audioSampleRate) return false
        if (this.audioBitrate != other.audioBitrate) return false

        return true
    }

    /**
     * Lists every field by name, giving the same text form as the data class would produce.
     */
    override fun toString(): String {
        return "AVStatistics(userID=$userID, " +
                "videoBitrate=$videoBitrate, " +
                "videoWidth=$videoWidth, " +
                "videoHeight=$videoHeight, " +
                "frameRate=$frameRate, " +
                "audioSampleRate=$audioSampleRate, " +
                "audioBitrate=$audioBitrate)"
    }
}
