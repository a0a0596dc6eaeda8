/*
 * JSON-object listener options: type, store and name are lateinit and throw if read unassigned,
 * while room ID, listener ID and params default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

open class HybridListenerOptionsJSONObject : UTSJSONObject() {
    lateinit var type: String
    lateinit var store: String
    lateinit var name: String

    @get:JvmName("getRoomID")
    @set:JvmName("setRoomID")
    var roomID: String? = null

    @get:JvmName("getListenerID")
    @set:JvmName("setListenerID")
    var listenerID: String? = null


    @get:JvmName("getParams")
    @set:JvmName("setParams")
    var params: Any? = null
}
