// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomObserver (room event observer).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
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

    // ---- the room the local user is in ----

    public void onRoomDismissed(String roomId, TUIRoomDefine.RoomDismissedReason reason) {
    }

    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
    }

    /** The local user's session ended because the same user logged in elsewhere. */
    public void onKickedOffLine(String message) {
    }

    public void onUserSigExpired() {
    }

    public void onRoomMetadataChanged(String key, String value) {
    }

    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    /** userCount counts every member, the owner included. */
    public void onRoomUserCountChanged(String roomId, int userCount) {
    }

    public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
    }

    public void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
    }

    public void onReceiveTextMessage(TUIRoomDefine.RoomTextMessage message) {
    }

    public void onReceiveCustomMessage(TUIRoomDefine.RoomCustomMessage message) {
    }

    // ---- seats and requests ----

    /** The full seat list after a change, with the seats whose user came and those whose user left. */
    public void onSeatListChanged(String roomId, List<TUIRoomDefine.SeatFullInfo> seatList,
                                  List<TUIRoomDefine.SeatFullInfo> seatedList, List<TUIRoomDefine.SeatFullInfo> leftList) {
    }

    /** The same change in the older form: the room's seats, those taken and those left, with their locks. */
    public void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList, List<TUIRoomDefine.SeatInfo> seatedList,
                                  List<TUIRoomDefine.SeatInfo> leftList) {
    }

    public void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
    }

    /** The local user was taken off their seat by an owner or admin. */
    public void onKickedOffSeat(int seatIndex, TUIRoomDefine.UserInfo operateUser, String extensionInfo) {
    }

    /** A request addressed to the local user (an application for an admin, an invitation for a user). */
    public void onRequestReceived(TUIRoomDefine.Request request) {
    }

    public void onRequestCancelled(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
    }

    /** Another admin answered a request the local user had also received. */
    public void onRequestProcessed(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
    }

    // ---- conference rooms ----

    /**
     * A JSON event of the room engine's JSON API: key names it (e.g. "roomState.onCurrentRoomChanged"),
     * jsonData is a JSON object (see {@link ConferenceServer}).
     */
    public void on(String key, String jsonData) {
    }
}
