/*
 * Carries live-room fields as a UTSObject; liveID is the only required, non-null argument, and
 * every other field defaults to null, so callers pass just what they set.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * totalViewerCount, liveOwner and createTime are val, fixed at construction; all other fields are
 * var.
 */
open class LiveInfoParam(
    @JsonNotNull
    var liveID: String,
    var liveName: String? = null,
    var notice: String? = null,
    var isMessageDisable: Boolean? = null,
    var isPublicVisible: Boolean? = null,
    var isSeatEnabled: Boolean? = null,
    var keepOwnerOnSeat: Boolean? = null,
    var maxSeatCount: Number? = null,
    var seatMode: String? = null,
    var seatLayoutTemplateID: Number? = null,
    var coverURL: String? = null,
    var backgroundURL: String? = null,
    var categoryList: UTSArray<Number>? = null,
    var activityStatus: Number? = null,
    val totalViewerCount: Number? = null,
    val liveOwner: LiveUserInfoParam? = null,
    val createTime: Number? = null,
    var isGiftEnabled: Boolean? = null,
    var metaData: Map<String, String>? = null
) : UTSObject()
