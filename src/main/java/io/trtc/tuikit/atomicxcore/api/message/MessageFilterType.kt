package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Message filter type
 *
 * @property value The filter type value
 */
@Parcelize
data class MessageFilterType(val value: Int): Parcelable {
    /**
     * Check if contains specified filter type
     *
     * @param other The filter type to check
     * @return true if contains the type
     */
    fun contains(other: MessageFilterType): Boolean {
        // Any shared bit counts, so a combined filter contains each of its parts. A zero-valued
        // filter contains nothing and is contained by nothing.
        return (other.value and this.value) != 0
    }

    /**
     * Combine filter types using bitwise OR
     *
     * @param other The filter type to combine
     * @return Combined filter type
     */
    fun or(other: MessageFilterType): MessageFilterType {
        // Returns a new instance and leaves both operands unchanged. For example, Image (0x2) or
        // Video (0x4) gives 0x6.
        return MessageFilterType(other.value or this.value)
    }

    /**
     * Each flag holds its own bit, so flags combine without overlap.
     */
    companion object {
        /**
         * All message types
         */
        @JvmField
        val All = MessageFilterType(0x1)

        /**
         * Image messages only
         */
        @JvmField
        val Image = MessageFilterType(0x1 shl 1)

        /**
         * Video messages only
         */
        @JvmField
        val Video = MessageFilterType(0x1 shl 2)
    }
}
