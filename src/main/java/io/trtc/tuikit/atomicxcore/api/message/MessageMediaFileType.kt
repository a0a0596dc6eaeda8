package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message Media File Type
 */
enum class MessageMediaFileType(val value: Int) {
    /** Thumbnail image */
    THUMB_IMAGE(0),

    /** Large image */
    LARGE_IMAGE(1),

    /** Original image */
    ORIGINAL_IMAGE(2),

    /** Snapshot image */
    VIDEO_SNAPSHOT(3),

    /** Video file */
    VIDEO(4),

    /** Audio file */
    SOUND(5),

    /** File attachment */
    FILE(6)
}
