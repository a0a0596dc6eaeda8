/*
 * Holds a gift send: live ID, gift ID and a numeric count, with optional success and
 * code-and-message failure callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SendGiftOptions(
    @JsonNotNull var liveID: String,
    @JsonNotNull var giftID: String,
    @JsonNotNull var count: Number,
    var success: (() -> Unit)? = null,
    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
