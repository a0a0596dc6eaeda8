/*
 * Typed listener options: type, store and name are required, while room ID, listener ID and params
 * default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class HybridListenerOptions(
    @JsonNotNull
    var type: String,

    @JsonNotNull
    var store: String,

    @JsonNotNull
    var name: String,

    var roomID: String? = null,

    var listenerID: String? = null,

    var params: Any? = null,
): UTSObject()
