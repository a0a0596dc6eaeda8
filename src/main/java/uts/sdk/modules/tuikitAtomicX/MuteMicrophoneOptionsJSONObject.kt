/*
 * Holds one lateinit liveID, which throws if read before it is set.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

open class MuteMicrophoneOptionsJSONObject : UTSJSONObject() {
    open lateinit var liveID: String
}
