/*
 * Native picture-in-picture settings, all optional: aspect ratio parts, live and plan ids, owner
 * id, playback URL and a pure-mode flag.
 */
package uts.sdk.modules.zasPipManager

import io.dcloud.uts.UTSObject

open class PiPConfig (
	open var aspectRatioX: Number? = null,
	open var aspectRatioY: Number? = null,
	open var liveID: String? = null,
	open var livePlanId: Number? = null,
	open var liveOwnerId: String? = null,
	open var playUrl: String? = null,
	open var pureMode: Boolean? = null
) : UTSObject()
