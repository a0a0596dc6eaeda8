/*
 * Holds the liveID whose audience list is fetched; success takes no arguments, so no results pass
 * through it.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FetchAudienceListOptions (
    @JsonNotNull
    var liveID: String,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
