/*
 * Callbacks for audience members joining, leaving, or having messaging disabled or re-enabled,
 * with empty defaults.
 */
package io.trtc.tuikit.atomicxcore.api.live

abstract class LiveAudienceListener {

    open fun onAudienceJoined(audience: LiveUserInfo) {}

    open fun onAudienceLeft(audience: LiveUserInfo) {}

    open fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {}
}
