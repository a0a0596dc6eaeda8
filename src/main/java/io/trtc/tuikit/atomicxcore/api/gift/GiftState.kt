/*
 * Wraps the usable gift categories in a StateFlow, so collectors always see the latest list.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import kotlinx.coroutines.flow.StateFlow

data class GiftState(
    val usableGifts: StateFlow<List<GiftCategory>>,
)
