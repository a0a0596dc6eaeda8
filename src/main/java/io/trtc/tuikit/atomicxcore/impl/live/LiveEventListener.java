package io.trtc.tuikit.atomicxcore.impl.live;

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo;

/**
 * Tells a per-live store of its live: before it is entered, once it is entered with its info, and
 * when it is left.
 */
public interface LiveEventListener {
    void onLiveInfoUpdated(LiveInfo liveInfo);

    void onLeaveLive(String liveId);

    void onBeforeEnterLive(String liveId);
}
