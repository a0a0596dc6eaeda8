package io.trtc.tuikit.atomicxcore.impl.live;

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo;

/**
 * Receives updates about the live session: new info, a change of live id, and a stop.
 */
public interface LiveEventListener {
    void onLiveInfoUpdated(LiveInfo liveInfo);

    void onLiveIdChanged(String newLiveId);

    /**
     * The parameter carries the id of the live that stopped.
     */
    void onLiveStopped(String stopedId);
}
