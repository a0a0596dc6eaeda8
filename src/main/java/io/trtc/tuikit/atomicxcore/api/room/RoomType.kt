package io.trtc.tuikit.atomicxcore.api.room

/**
 * Maps integer codes to room types, and parse returns STANDARD for any unknown code.
 */
enum class RoomType(val value: Int) {
    STANDARD(1),
    WEBINAR(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): RoomType = valueMap[value] ?: STANDARD
    }
}
