package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-side mirror of ILiveListener: the script function that receives each event payload.
 */
open class ILiveListenerJSONObject : UTSJSONObject() {
    /**
     * Lateinit: reading it before the script sets it throws.
     */
    lateinit var callback: UTSCallback
}
