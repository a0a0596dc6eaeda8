// Stand-in for the media engine's com.tencent.trtc.TRTCCloudListener (media engine event listener).
package com.tencent.trtc;

/**
 * Media engine events. Every method is a no-op; the project overrides what it needs and
 * {@link TRTCCloud} calls it on the main looper.
 */
public abstract class TRTCCloudListener {

    public TRTCCloudListener() {
    }

    /** The engine left its room; reason 0 is a leave of its own. */
    public void onExitRoom(int reason) {
    }

    /** A named event with JSON parameters, e.g. "OnNetworkAdapterSwitched" {"from_path","to_path"}. */
    public void onExperimentalEvent(String eventName, String params) {
    }

    /** A measurement of the local and remote streams. */
    public void onStatistics(TRTCStatistics statistics) {
    }
}
