package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Message extension key-value pair
 *
 * @property extensionKey The key
 * @property extensionValue The value
 */
@Parcelize
data class MessageExtension(
    var extensionKey: String? = null,
    var extensionValue: String? = null
) : Parcelable {
    /**
     * Both fields are printed as they stand, so a null key or value shows as the text "null" here.
     */
    override fun toString(): String {
        return "MessageExtension(" +
            "extensionKey=$extensionKey, " +
            "extensionValue=$extensionValue" +
            ")"
    }
}
