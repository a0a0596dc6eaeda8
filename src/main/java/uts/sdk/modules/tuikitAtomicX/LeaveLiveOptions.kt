/*
 * Holds only optional callbacks: a no-argument success and a fail that takes a code and a message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class LeaveLiveOptions (
    open var success: (() -> Unit)? = null,
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
