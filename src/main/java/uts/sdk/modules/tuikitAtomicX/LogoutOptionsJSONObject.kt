/*
 * Holds only success and fail UTSCallback slots, null until set.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LogoutOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
