/*
 * Typed options for a live-list fetch, with a required cursor and count and optional success and
 * fail callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FetchLiveListOptions(
    @JsonNotNull
    var cursor: String,

    @JsonNotNull
    var count: Number,

    var success: (() -> Unit)? = null,

    var fail: ((number: Number, message: String) -> Unit)? = null,
): UTSObject()
