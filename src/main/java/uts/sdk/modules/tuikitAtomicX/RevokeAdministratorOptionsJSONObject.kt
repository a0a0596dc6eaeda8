/*
 * JSON-object form of the administrator revocation arguments, whose two IDs are lateinit and throw
 * if read unset.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RevokeAdministratorOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var userID: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
