/*
 * Holds liveID and battleID for leaving a battle, plus optional success and fail callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ExitBattleOptions (
    @JsonNotNull
    var liveID: String,

    @JsonNotNull
    var battleID: String,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
