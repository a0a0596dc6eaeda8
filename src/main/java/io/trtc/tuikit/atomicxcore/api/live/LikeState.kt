/*
 * Holds the like count as a StateFlow, so collectors observe updates.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LikeState(
    val totalLikeCount: StateFlow<Long>,
)
