/*
 * Wraps one required, non-null callback taking two String arguments.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class NativeLiveListener(
    var listener: (String, String) -> Unit
) : UTSObject()
