/*
 * Wraps one required mirrorType string in a typed UTS object; it has no default, so callers must
 * supply it.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// SwitchMirrorOptions
open class SwitchMirrorOptions : UTSObject {
    @JsonNotNull
    var mirrorType: String;
    constructor(mirrorType: String) : super() {
        this.mirrorType = mirrorType;
    }
}
