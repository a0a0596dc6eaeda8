/*
 * JSON-object counterpart of SetWhitenessLevelOptions; whitenessLevel is lateinit, so reading it
 * before assignment throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

// SetWhitenessLevelOptionsJSONObject
open class SetWhitenessLevelOptionsJSONObject : UTSJSONObject {
    lateinit var whitenessLevel: Number;
    constructor() : super() {}
}
