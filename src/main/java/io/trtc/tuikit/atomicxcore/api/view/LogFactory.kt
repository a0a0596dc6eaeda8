/*
 * Builds TuikitLogger instances; the four-argument overload ignores uniqueName and prefixType and
 * forwards only propertyKey and ownerComponent.
 */
package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

object LogFactory {
    fun createLogger(
        uniqueName: String,
        prefixType: String,
        propertyKey: String,
        ownerComponent: String
    ): TuikitLogger {
        return TuikitLogger(propertyKey, ownerComponent)
    }

    fun createLogger(module: String, file: String): TuikitLogger = TuikitLogger(module, file)
}
