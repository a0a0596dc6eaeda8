package io.trtc.tuikit.atomicxcore.api.view

/**
 * Video stream type.
 */
enum class VideoStreamType(val value: Int) {
    /**
     * Camera video stream.
     */
    CAMERA(0),

    /**
     * Screen sharing video stream.
     */
    SCREEN(1);

    companion object {
        private val valueMap: Map<Int, VideoStreamType> = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): VideoStreamType {
            // Unknown values fall back to CAMERA instead of throwing, so any integer parses.
            val result = valueMap[value] ?: return CAMERA
            return result
        }
    }
}
