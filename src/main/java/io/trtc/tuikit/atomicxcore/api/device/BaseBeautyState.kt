/*
 * Holds three beauty levels as observable flows that collectors watch for changes.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

data class BaseBeautyState(
    val smoothLevel: StateFlow<Float>,
    val whitenessLevel: StateFlow<Float>,
    val ruddyLevel: StateFlow<Float>
)
