// Stand-in for the call engine's com.tencent.cloud.tuikit.engine.call.TUICallObserver (call events).
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
import java.util.Map;

/**
 * Call events of the logged-in user. Every method is a no-op; the project overrides what it needs and
 * {@link TUICallEngine} calls it on the main looper.
 */
public abstract class TUICallObserver {

    public TUICallObserver() {
    }

    public void onCallReceived(String callId, String callerId, List<String> calleeIdList,
                               TUICallDefine.MediaType mediaType, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallBegin(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallObserverExtraInfo info) {
    }

    /** totalTime is in seconds. */
    public void onCallEnd(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallEndReason reason,
                          String userId, long totalTime, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallNotConnected(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallEndReason reason,
                                   String userId, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallMediaTypeChanged(TUICallDefine.MediaType oldMediaType, TUICallDefine.MediaType newMediaType) {
    }

    public void onUserInviting(String userId) {
    }

    public void onUserJoin(String userId) {
    }

    public void onUserLeave(String userId) {
    }

    public void onUserReject(String userId) {
    }

    public void onUserNoResponse(String userId) {
    }

    public void onUserLineBusy(String userId) {
    }

    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
    }

    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
    }

    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
    }

    public void onUserNetworkQualityChanged(List<TUICommonDefine.NetworkQualityInfo> networkQualityList) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
