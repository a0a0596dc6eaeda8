/*
 * JSON-object options for a hybrid call, holding an API name and optional untyped params.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

open class HybridCallOptionsJSONObject : UTSJSONObject() {
    lateinit var api: String

    @get:JvmName("getParams")
    @set:JvmName("setParams")
    var params: Any? = null
}
