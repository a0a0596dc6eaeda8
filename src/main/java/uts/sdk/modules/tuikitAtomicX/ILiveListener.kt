/*
 * Wraps a single callback that receives a string value.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class ILiveListener(
    var callback: (value: String) -> Unit,
): UTSObject()
