/*
 * Holds only two optional callbacks, both null unless given.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class LogoutOptions(
    var success: (() -> Unit)? = null,
    var fail: ((Number, String) -> Unit)? = null
) : UTSObject()
