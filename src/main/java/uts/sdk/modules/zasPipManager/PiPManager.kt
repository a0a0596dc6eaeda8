/*
 * Contract for picture-in-picture control: capability and permission checks, prepare, enter, exit
 * and destroy, draining queued events as a string, and video frame input.
 */
package uts.sdk.modules.zasPipManager

interface PiPManager  {
    fun checkPiPFeatureSupported(): Boolean
    fun checkPiPPermission(): Boolean
	fun openPiPPermissionSettings(): Boolean
    fun checkPiPSupported(): Boolean
    fun preparePiP(config: PiPConfig?): Boolean
    fun isPiPActive(): Boolean
    fun enterPiP(config: PiPConfig?): Boolean
    fun exitPiP(): Boolean
    fun destroyPiP()
    fun drainEvents(): String
    fun resetFrameState()
    fun pushVideoFrame(pixelBuffer: Any)
}
