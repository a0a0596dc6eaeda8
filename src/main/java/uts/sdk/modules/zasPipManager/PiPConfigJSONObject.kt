/*
 * JSON-backed form of the same optional settings as PiPConfig; PiPManagerByJsProxy copies each
 * field across before calling the manager.
 */
package uts.sdk.modules.zasPipManager

import io.dcloud.uts.UTSJSONObject

open class PiPConfigJSONObject: UTSJSONObject() {
	open var aspectRatioX: Number? = null
	open var aspectRatioY: Number? = null
	open var liveID: String? = null
	open var livePlanId: Number? = null
	open var liveOwnerId: String? = null
	open var playUrl: String? = null
    open var pureMode: Boolean? = null
}
