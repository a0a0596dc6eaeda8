/*
 * Wraps one required numeric whitenessLevel in a typed UTS object, with the field annotated
 * JsonNotNull.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// SetWhitenessLevelOptions
open class SetWhitenessLevelOptions : UTSObject {
    @JsonNotNull
    var whitenessLevel: Number;
    constructor(whitenessLevel: Number) : super() {
        this.whitenessLevel = whitenessLevel;
    }
}
