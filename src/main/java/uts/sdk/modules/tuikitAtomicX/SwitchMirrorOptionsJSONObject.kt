/*
 * JSON-object counterpart of SwitchMirrorOptions; mirrorType is lateinit, so reading it before
 * assignment throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

// SwitchMirrorOptionsJSONObject
open class SwitchMirrorOptionsJSONObject : UTSJSONObject {
    lateinit var mirrorType: String;
    constructor() : super() {}
}
