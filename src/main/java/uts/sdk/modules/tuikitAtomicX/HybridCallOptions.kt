package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * The api to call and its optional params, sent to the bridge as {"api":..,"params":..}.
 */
open class HybridCallOptions(
    @JsonNotNull
    var api: String,

    var params: Any? = null,
): UTSObject()
