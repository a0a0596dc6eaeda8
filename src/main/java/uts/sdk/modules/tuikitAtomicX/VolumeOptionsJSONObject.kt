package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * Volume options as a JSON object
 */
open class VolumeOptionsJSONObject : UTSJSONObject() {
    /**
     * Volume
     */
    lateinit var volume: Number
}
