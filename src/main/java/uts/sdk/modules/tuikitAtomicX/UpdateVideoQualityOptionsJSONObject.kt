/*
 * JSON-object form of UpdateVideoQualityOptions, holding only the quality string.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

open class UpdateVideoQualityOptionsJSONObject : UTSJSONObject() {
    lateinit var quality: String
}
