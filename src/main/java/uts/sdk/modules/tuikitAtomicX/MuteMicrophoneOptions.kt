/*
 * Carries a single required liveID, marked JsonNotNull, and nothing else.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MuteMicrophoneOptions(
    @JsonNotNull
    var liveID: String
) : UTSObject()
