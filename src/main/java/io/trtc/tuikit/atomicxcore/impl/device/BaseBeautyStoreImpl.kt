/*
 * Sets smoothing, whitening and ruddy levels on the TRTC beauty manager and mirrors each value in
 * a StateFlow inside baseBeautyState. Each setter reports BASE_BEAUTY metrics, calls the engine,
 * then updates the state. reset sets all three levels back to 0 through those same setters. The
 * companion shares a single lazily created instance.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyState
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import kotlinx.coroutines.flow.MutableStateFlow

class BaseBeautyStoreImpl : BaseBeautyStore() {
    /**
     * These start at 0, the same value reset restores.
     */
    internal val smoothLevel = MutableStateFlow(0f)
    internal val whitenessLevel = MutableStateFlow(0f)
    internal val ruddyLevel = MutableStateFlow(0f)

    private val logger = LogFactory.createLogger("BaseBeautyStoreImpl", "file", "AtomicXCore-Live", "BaseBeautyStoreImpl")

    override val baseBeautyState = BaseBeautyState(smoothLevel, whitenessLevel, ruddyLevel)

    /**
     * Fetched on each use from the current shared room engine.
     */
    private val beautyManager get() = TUIRoomEngine.sharedInstance().getTRTCCloud().getBeautyManager()

    override fun setSmoothLevel(smoothLevel: Float) {
        logger.log(0, "API: setSmoothLevel called with smoothLevel=$smoothLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        // The smooth level goes to setBeautyLevel, and the value is passed without range checks.
        beautyManager.setBeautyLevel(smoothLevel)
        this.smoothLevel.value = smoothLevel
    }

    override fun setWhitenessLevel(whitenessLevel: Float) {
        logger.log(0, "API: setWhitenessLevel called with whitenessLevel=$whitenessLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        beautyManager.setWhitenessLevel(whitenessLevel)
        this.whitenessLevel.value = whitenessLevel
    }

    override fun setRuddyLevel(ruddyLevel: Float) {
        logger.log(0, "API: setRuddyLevel called with ruddyLevel=$ruddyLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        beautyManager.setRuddyLevel(ruddyLevel)
        this.ruddyLevel.value = ruddyLevel
    }

    /**
     * Three setter calls: three metric reports and three engine calls.
     */
    override fun reset() {
        logger.log(0, "API: reset called")
        setSmoothLevel(0f)
        setWhitenessLevel(0f)
        setRuddyLevel(0f)
    }

    /**
     * Every accessor returns the same instance, created on first access.
     */
    companion object {
        @JvmField
        val lazyInstance: Lazy<BaseBeautyStoreImpl> = lazy { BaseBeautyStoreImpl() }
        internal val instanceLazy get() = lazyInstance
        @JvmStatic
        fun getInstance() = lazyInstance.value
        val shared get() = lazyInstance.value
    }
}
