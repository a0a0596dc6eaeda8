/*
 * Wraps one camera-facing flag in a typed UTS object; isFront defaults to false when not passed.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// SwitchCameraOptions
open class SwitchCameraOptions : UTSObject {
    @JsonNotNull
    var isFront: Boolean;
    constructor(isFront: Boolean = false) : super() {
        this.isFront = isFront;
    }
}
