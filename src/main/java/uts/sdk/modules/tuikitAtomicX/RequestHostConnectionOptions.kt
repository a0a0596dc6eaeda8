/*
 * Bundles a host connection request as a UTSObject: own and target live IDs, layout template,
 * timeout, optional extension info and callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RequestHostConnectionOptions(
    @JsonNotNull var liveID: String,
    @JsonNotNull var targetHostLiveID: String,
    @JsonNotNull var layoutTemplate: String,
    @JsonNotNull var timeout: Number,
    var extensionInfo: String? = null,
    var success: (() -> Unit)? = null,
    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
