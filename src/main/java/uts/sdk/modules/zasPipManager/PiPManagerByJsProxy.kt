/*
 * Adapts a PiPManager for JavaScript callers. Each ByJs method forwards to the wrapped instance
 * and returns its result unchanged. The two methods that take a config first copy every field of
 * the JSON-backed config into a PiPConfig, and a null config is passed through as null.
 */
package uts.sdk.modules.zasPipManager

open class PiPManagerByJsProxy {
    open fun checkPiPFeatureSupportedByJs(): Boolean { return this.__instance.checkPiPFeatureSupported() }
    open fun checkPiPPermissionByJs(): Boolean { return this.__instance.checkPiPPermission() }
	open fun openPiPPermissionSettingsByJs(): Boolean { return this.__instance.openPiPPermissionSettings() }
    open fun checkPiPSupportedByJs(): Boolean { return this.__instance.checkPiPSupported() }
    open fun preparePiPByJs(config: PiPConfigJSONObject?): Boolean {
        // Field-by-field copy into a PiPConfig; any field left null on the JSON object stays null
        // here.
        val nativeConfig : PiPConfig? = if (config != null) {
            PiPConfig(
                aspectRatioX = config.aspectRatioX,
                aspectRatioY = config.aspectRatioY,
				liveID = config.liveID,
				livePlanId = config.livePlanId,
                liveOwnerId = config.liveOwnerId,
                playUrl = config.playUrl,
                pureMode = config.pureMode
            )
        } else null
        return this.__instance.preparePiP(nativeConfig)
    }
    open fun isPiPActiveByJs(): Boolean { return this.__instance.isPiPActive() }
    open fun enterPiPByJs(config: PiPConfigJSONObject?): Boolean {
        // Same conversion as in preparePiPByJs, so a change to the PiPConfig fields needs both
        // copies updated.
        val nativeConfig : PiPConfig? = if (config != null) {
            PiPConfig(
                aspectRatioX = config.aspectRatioX,
                aspectRatioY = config.aspectRatioY,
				liveID = config.liveID,
				livePlanId = config.livePlanId,
                liveOwnerId = config.liveOwnerId,
                playUrl = config.playUrl,
                pureMode = config.pureMode
            )
        } else null
        return this.__instance.enterPiP(nativeConfig)
    }
    open fun exitPiPByJs(): Boolean { return this.__instance.exitPiP() }
    open fun destroyPiPByJs() { this.__instance.destroyPiP() }
    open fun drainEventsByJs(): String { return this.__instance.drainEvents() }
    open fun resetFrameStateByJs() { this.__instance.resetFrameState() }
    open fun pushVideoFrameByJs(pixelBuffer: Any) { this.__instance.pushVideoFrame(pixelBuffer) }

    /**
     * Set once by the constructor, so every forwarding method can use it without an initialization
     * check.
     */
    open lateinit var __instance : PiPManager;
    constructor(ins: PiPManager) { this.__instance = ins }
}
