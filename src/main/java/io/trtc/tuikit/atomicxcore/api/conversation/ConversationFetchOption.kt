package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration options for fetching conversation lists.
 */
@Parcelize
data class ConversationFetchOption(
    /** Filter conditions. Null by default. */
    var filter: ConversationListFilter? = null,

    /** Maximum number of conversations to fetch. Default: 100. */
    var count: Int = 100
) : Parcelable
