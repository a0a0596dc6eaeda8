/*
 * JSON-object counterpart of SwitchCameraOptions; unlike the lateinit siblings, isFront starts as
 * false instead of unset.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

// SwitchCameraOptionsJSONObject
open class SwitchCameraOptionsJSONObject : UTSJSONObject {
    var isFront: Boolean;
    constructor() : super() {
        this.isFront = false;
    }
}
