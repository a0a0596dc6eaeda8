// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomObserver (room event observer).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.Map;

/**
 * Room events. Every method is a no-op; the project overrides the ones it needs and
 * {@link TUIRoomEngine} calls them on the main looper.
 */
public abstract class TUIRoomObserver {

    public TUIRoomObserver() {
    }

    /** An engine error not tied to a call, e.g. the camera taken by another app. */
    public void onError(TUICommonDefine.Error errorCode, String message) {
    }

    /** A user's camera or screen stream started or stopped. */
    public void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType, boolean hasVideo,
                                        TUIRoomDefine.ChangeReason reason) {
    }

    /** Capture volume (0..100) per user id. */
    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
    }

    /** Network figures per user id. */
    public void onUserNetworkQualityChanged(Map<String, TUICommonDefine.NetworkInfo> networkMap) {
    }
}
