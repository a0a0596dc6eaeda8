/*
 * Declares beauty controls: setters for three levels and a reset, with current values exposed
 * through baseBeautyState.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl

abstract class BaseBeautyStore {
    abstract val baseBeautyState: BaseBeautyState

    abstract fun setSmoothLevel(smoothLevel: Float)

    abstract fun setWhitenessLevel(whitenessLevel: Float)

    abstract fun setRuddyLevel(ruddyLevel: Float)

    abstract fun reset()

    companion object {
        // Returns whatever BaseBeautyStoreImpl.shared holds, so callers reach it through this
        // abstract type.
        @JvmStatic
        fun shared(): BaseBeautyStore = BaseBeautyStoreImpl.shared
    }
}
