package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Message forward option
 *
 * @property forwardType Forward type
 * @property mergedForwardInfo Merged forward information
 */
@Parcelize
data class MessageForwardOption(
    var forwardType: MessageForwardType = MessageForwardType.SEPARATE,
    var mergedForwardInfo: MergedForwardInfo? = null
) : Parcelable
