/*
 * sdkAppID, userID and userSig are lateinit and throw if read before being set; both UTSCallback
 * fields start null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LoginOptionsJSONObject : UTSJSONObject() {
    open lateinit var sdkAppID: Number

    open lateinit var userID: String

    open lateinit var userSig: String

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
