package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher

/**
 * Pairs a registered store object with an optional dispatcher; visible within the module.
 */
internal data class StoreEntry(
    val store: Any,
    val dispatcher: Dispatcher? = null,
)
