// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomEngine (room engine entry point: login, local devices, the live room's seats, members and messages).
package com.tencent.cloud.tuikit.engine.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The room engine, one per process ({@link #sharedInstance()}). So far it holds the local devices:
 * microphone (open, audio quality), camera (open, facing through the device manager, video quality),
 * screen sharing, the local video view, the audio route (device manager) and the registered observers.
 * Calls change that state first; results and events then reach the callbacks and observers on the
 * main looper. Devices are plain: opening succeeds unless a test hook made the device missing or the
 * camera occupied. Login and everything about lives (seats, seat requests, members, metadata,
 * messages) go to {@link RoomServer}; its extension managers (live list, gifts, co-host
 * connections, battles) are one each per engine.
 */
public class TUIRoomEngine {

    private static final TUIRoomEngine INSTANCE = new TUIRoomEngine();

    /** The logged-in user; userId is "" while logged out. */
    private static final TUIRoomDefine.LoginUserInfo SELF_INFO = new TUIRoomDefine.LoginUserInfo();

    private final CopyOnWriteArrayList<TUIRoomObserver> observers = new CopyOnWriteArrayList<>();
    private final TUIRoomDeviceManager deviceManager = new TUIRoomDeviceManager();
    private final TUILiveListManager liveListManager = new TUILiveListManager();
    private final TUILiveGiftManager liveGiftManager = new TUILiveGiftManager();
    private final TUILiveConnectionManager liveConnectionManager = new TUILiveConnectionManager();
    private final TUILiveBattleManager liveBattleManager = new TUILiveBattleManager();
    /** The last params (JSON) of each experimental setting received, by api name. */
    private final Map<String, String> experimentalSettings = new HashMap<>();

    private boolean microphoneOpened;
    private TUIRoomDefine.AudioQuality audioQuality = TUIRoomDefine.AudioQuality.DEFAULT;
    private boolean cameraOpened;
    private TUIRoomDefine.VideoQuality videoQuality = TUIRoomDefine.VideoQuality.QUALITY_720P;
    private boolean screenSharing;
    private TUIVideoView localVideoView;

    // Test hooks: the state of the physical devices.
    private boolean cameraAvailable = true;
    private boolean microphoneAvailable = true;
    private boolean cameraOccupied;

    private TUIRoomEngine() {
    }

    public static TUIRoomEngine sharedInstance() {
        return INSTANCE;
    }

    /** A copy of the logged-in user's info (userId "" when not logged in). */
    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        TUIRoomDefine.LoginUserInfo info = new TUIRoomDefine.LoginUserInfo();
        synchronized (SELF_INFO) {
            info.userId = SELF_INFO.userId;
            info.userName = SELF_INFO.userName;
            info.avatarUrl = SELF_INFO.avatarUrl;
        }
        return info;
    }

    /** Logs the engine in to the room service as userId; getSelfInfo() then gives that user's profile. */
    public static void login(Context context, int sdkAppId, String userId, String userSig,
                             TUIRoomDefine.ActionCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().login(userId, userSig);
        if (reply.isOk()) {
            TUIRoomDefine.LoginUserInfo self = (TUIRoomDefine.LoginUserInfo) reply.value;
            synchronized (SELF_INFO) {
                SELF_INFO.userId = self.userId;
                SELF_INFO.userName = self.userName;
                SELF_INFO.avatarUrl = self.avatarUrl;
            }
        }
        answer(reply, callback);
    }

    /** Logs out (leaving the live the user is in). */
    public static void logout(TUIRoomDefine.ActionCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().logout();
        clearSelfInfo();
        answer(reply, callback);
    }

    static void clearSelfInfo() {
        synchronized (SELF_INFO) {
            SELF_INFO.userId = "";
            SELF_INFO.userName = "";
            SELF_INFO.avatarUrl = "";
        }
    }

    /** Adds an observer once; null is ignored. */
    public void addObserver(TUIRoomObserver observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public void removeObserver(TUIRoomObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    // ---- microphone ----

    /**
     * Opens the microphone with the given quality (null keeps the current one). Fails with
     * MICROPHONE_DEVICE_EMPTY when no microphone is available. Opening an open microphone succeeds and
     * only changes the quality.
     */
    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, final TUIRoomDefine.ActionCallback callback) {
        synchronized (this) {
            if (!microphoneAvailable) {
                postError(callback, TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY, "no microphone device found");
                return;
            }
            microphoneOpened = true;
            if (quality != null) {
                audioQuality = quality;
            }
        }
        postSuccess(callback);
    }

    public synchronized void closeLocalMicrophone() {
        microphoneOpened = false;
    }

    /** Null is ignored. */
    public synchronized void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        if (quality != null) {
            audioQuality = quality;
        }
    }

    // ---- camera ----

    /**
     * Opens the camera facing front or back, with the given quality (null keeps the current one).
     * Fails with CAMERA_DEVICE_EMPTY when no camera is available, CAMERA_OCCUPIED when another app
     * holds it. On success the callback's onSuccess comes first, then, if the camera was closed,
     * onUserVideoStateChanged(self, CAMERA_STREAM, true, CHANGED_BY_SELF).
     */
    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality,
                                final TUIRoomDefine.ActionCallback callback) {
        boolean wasOpened;
        synchronized (this) {
            if (!cameraAvailable) {
                postError(callback, TUICommonDefine.Error.CAMERA_DEVICE_EMPTY, "no camera device found");
                return;
            }
            if (cameraOccupied) {
                postError(callback, TUICommonDefine.Error.CAMERA_OCCUPIED, "the camera is occupied by another application");
                return;
            }
            wasOpened = cameraOpened;
            cameraOpened = true;
            if (quality != null) {
                videoQuality = quality;
            }
            deviceManager.switchCamera(isFront);
        }
        postSuccess(callback);
        if (!wasOpened) {
            postVideoStateChanged(TUIRoomDefine.VideoStreamType.CAMERA_STREAM, true);
        }
    }

    /** Closes the camera; if it was open, observers get onUserVideoStateChanged(self, CAMERA_STREAM, false, ...). */
    public void closeLocalCamera() {
        boolean wasOpened;
        synchronized (this) {
            wasOpened = cameraOpened;
            cameraOpened = false;
        }
        if (wasOpened) {
            postVideoStateChanged(TUIRoomDefine.VideoStreamType.CAMERA_STREAM, false);
        }
    }

    /** Null is ignored. */
    public synchronized void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        if (quality != null) {
            videoQuality = quality;
        }
    }

    /** The view the local camera renders into; null detaches it. */
    public synchronized void setLocalVideoView(TUIVideoView view) {
        localVideoView = view;
    }

    // ---- screen sharing ----

    /** Starts sharing; if it was not, observers get onUserVideoStateChanged(self, SCREEN_STREAM, true, ...). */
    public void startScreenSharing() {
        boolean wasSharing;
        synchronized (this) {
            wasSharing = screenSharing;
            screenSharing = true;
        }
        if (!wasSharing) {
            postVideoStateChanged(TUIRoomDefine.VideoStreamType.SCREEN_STREAM, true);
        }
    }

    /** Stops sharing; if it was on, observers get onUserVideoStateChanged(self, SCREEN_STREAM, false, ...). */
    public void stopScreenSharing() {
        boolean wasSharing;
        synchronized (this) {
            wasSharing = screenSharing;
            screenSharing = false;
        }
        if (wasSharing) {
            postVideoStateChanged(TUIRoomDefine.VideoStreamType.SCREEN_STREAM, false);
        }
    }

    // ---- remote video and the local mute image (the live the local user is in) ----

    /** The view each remote stream renders into, by "userId/streamType". */
    private final Map<String, TUIVideoView> remoteVideoViews = new HashMap<>();
    private final java.util.Set<String> playingRemoteVideos = new java.util.HashSet<>();
    private final java.util.Set<String> mutedRemoteAudio = new java.util.HashSet<>();
    private android.graphics.Bitmap localVideoMuteImage;

    private static String streamKey(String userId, TUIRoomDefine.VideoStreamType streamType) {
        return userId + "/" + streamType;
    }

    /** The view a remote user's stream renders into; null detaches it. */
    public synchronized void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType,
                                                TUIVideoView view) {
        if (view == null) {
            remoteVideoViews.remove(streamKey(userId, streamType));
        } else {
            remoteVideoViews.put(streamKey(userId, streamType), view);
        }
    }

    /**
     * Plays a remote user's stream in the live the local user is in: onLoading, then onPlaying; or
     * onPlayError when the service has no such stream there (not in a live, the user's camera off).
     */
    public void startPlayRemoteVideo(final String userId, TUIRoomDefine.VideoStreamType streamType,
                                     final TUIRoomDefine.PlayCallback callback) {
        final RoomServer.Reply reply = RoomServer.getInstance().checkRemoteVideo(userId, streamType);
        if (reply.isOk()) {
            synchronized (this) {
                playingRemoteVideos.add(streamKey(userId, streamType));
            }
        }
        if (callback != null) {
            RoomServer.post(() -> {
                if (reply.isOk()) {
                    callback.onLoading(userId);
                    callback.onPlaying(userId);
                } else {
                    callback.onPlayError(userId, reply.error, reply.message);
                }
            });
        }
    }

    public synchronized void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        playingRemoteVideos.remove(streamKey(userId, streamType));
    }

    public synchronized void muteRemoteAudioStream(String userId, boolean isMute) {
        if (isMute) {
            mutedRemoteAudio.add(userId);
        } else {
            mutedRemoteAudio.remove(userId);
        }
    }

    /** The image sent in place of the local video while the camera is off. */
    public synchronized void setLocalVideoMuteImage(android.graphics.Bitmap image) {
        localVideoMuteImage = image;
    }

    // State reads (not part of the vendor API).

    public synchronized TUIVideoView getRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType) {
        return remoteVideoViews.get(streamKey(userId, streamType));
    }

    public synchronized boolean isPlayingRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        return playingRemoteVideos.contains(streamKey(userId, streamType));
    }

    public synchronized boolean isRemoteAudioMuted(String userId) {
        return mutedRemoteAudio.contains(userId);
    }

    public synchronized android.graphics.Bitmap getLocalVideoMuteImage() {
        return localVideoMuteImage;
    }

    // ---- managers ----

    /** The live-list, gift, conference-list or conference-invitation manager of this engine. */
    public Object getExtension(TUICommonDefine.ExtensionType type) {
        if (type == TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) {
            return liveListManager;
        }
        if (type == TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER) {
            return liveGiftManager;
        }
        if (type == TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER) {
            return conferenceListManager;
        }
        if (type == TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER) {
            return conferenceInvitationManager;
        }
        return null;
    }

    public TUILiveConnectionManager getLiveConnectionManager() {
        return liveConnectionManager;
    }

    public TUILiveBattleManager getLiveBattleManager() {
        return liveBattleManager;
    }

    /** The shared media engine instance (the same object as {@code TRTCCloud.sharedInstance(context)}). */
    public TRTCCloud getTRTCCloud() {
        return TRTCCloud.sharedInstance(ContextUtils.getApplicationContext());
    }

    public TUIRoomDeviceManager getMediaDeviceManager() {
        return deviceManager;
    }

    // ---- experimental API ----

    /**
     * A JSON call {"api", "params"}. "querySeatLayout" {roomId} answers the live's layout
     * {"canvasWidth","canvasHeight","templateId"} (null for an unknown live); "setCurrentLanguage"
     * {language} sets the gift language; "enableUnlimitedRoom", "enableLiveQos", "setFramework" and
     * "setCoHostLayoutTemplateId" are kept as settings ({"code":0}). Anything else answers
     * {"code":-1,"message":...}. The callback, if any, gets the same answer on the main looper.
     */
    public Object callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        String api = "";
        JSONObject params = new JSONObject();
        try {
            JSONObject json = new JSONObject(jsonStr);
            api = json.optString("api");
            JSONObject given = json.optJSONObject("params");
            params = given != null ? given : params;
        } catch (JSONException | NullPointerException e) {
            api = "";
        }
        final String response;
        if ("querySeatLayout".equals(api)) {
            response = RoomServer.getInstance().querySeatLayout(params.optString("roomId"));
        } else if ("setCurrentLanguage".equals(api)) {
            RoomServer.getInstance().setLanguage(params.optString("language"));
            response = "{\"code\":0}";
        } else if ("enableUnlimitedRoom".equals(api) || "enableLiveQos".equals(api) || "setFramework".equals(api)
                || "setCoHostLayoutTemplateId".equals(api)) {
            synchronized (experimentalSettings) {
                experimentalSettings.put(api, params.toString());
            }
            response = "{\"code\":0}";
        } else {
            response = "{\"code\":-1,\"message\":" + JSONObject.quote("unsupported api: " + api) + "}";
        }
        if (callback != null) {
            RoomServer.post(() -> callback.onResponse(response));
        }
        return response;
    }

    // ---- seats (the live the local user is in) ----

    /** The seats of the current live, read at once (empty when in none). */
    public List<TUIRoomDefine.SeatFullInfo> querySeatList() {
        return RoomServer.getInstance().querySeatList();
    }

    /**
     * Takes a seat (-1: the first free one); a general user of an APPLY_TO_TAKE live applies
     * instead, and the owner and admins get onRequestReceived. The callback hears the outcome;
     * timeout is in seconds (0: none).
     */
    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        return RoomServer.getInstance().takeSeat(seatIndex, timeout, callback);
    }

    /** An owner or admin invites a member to a seat; the callback hears the invitee's answer. */
    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout,
                                                      TUIRoomDefine.RequestCallback callback) {
        return RoomServer.getInstance().takeUserOnSeatByAdmin(seatIndex, userId, timeout, callback);
    }

    /** Seat requests go to RoomServer, device requests to ConferenceServer. */
    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        ConferenceServer conferences = ConferenceServer.getInstance();
        answer(conferences.isDeviceRequest(requestId) ? conferences.cancelRequest(requestId)
                : RoomServer.getInstance().cancelRequest(requestId), callback);
    }

    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        ConferenceServer conferences = ConferenceServer.getInstance();
        answer(conferences.isDeviceRequest(requestId) ? conferences.responseRemoteRequest(requestId, agree)
                : RoomServer.getInstance().responseRemoteRequest(requestId, agree), callback);
    }

    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().getSeatApplicationList();
        if (callback != null) {
            RoomServer.answer(reply, (List<TUIRoomDefine.Request> list) -> callback.onSuccess(list), callback::onError);
        }
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().leaveSeat(), callback);
    }

    /** seatIndex -1 takes the user off whatever seat they hold. */
    public void kickUserOffSeatByAdmin(int seatIndex, String userId, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().kickUserOffSeatByAdmin(seatIndex, userId), callback);
    }

    /** Sets all three locks of the seat; a locked microphone or camera of its occupant becomes CLOSED_BY_ADMIN. */
    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams params, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().lockSeatByAdmin(seatIndex, params), callback);
    }

    public void moveToSeat(int seatIndex, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().moveToSeat(seatIndex), callback);
    }

    public void moveUserToSeatByAdmin(String userId, int seatIndex, TUIRoomDefine.MoveSeatPolicy policy,
                                      TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().moveUserToSeatByAdmin(userId, seatIndex, policy), callback);
    }

    public void muteLocalAudio() {
        RoomServer.getInstance().muteLocalAudio();
    }

    /** Fails with OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN while an admin keeps the seat's microphone closed. */
    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().unmuteLocalAudio(), callback);
    }

    // ---- members, metadata and messages (the live the local user is in) ----

    /** All members, the owner included, in one page (nextSequence is not used). */
    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        answerUsers(RoomServer.getInstance().getUserList(), callback);
    }

    public void getBannedUserList(TUIRoomDefine.GetUserListCallback callback) {
        answerUsers(RoomServer.getInstance().getBannedUserList(), callback);
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().kickRemoteUserOutOfRoom(userId), callback);
    }

    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().changeUserRole(userId, role), callback);
    }

    public void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().disableSendingMessageByAdmin(userId, isDisable), callback);
    }

    public void setRoomMetadataByAdmin(HashMap<String, String> metadata, TUIRoomDefine.ActionCallback callback) {
        answer(RoomServer.getInstance().setRoomMetadataByAdmin(metadata), callback);
    }

    public void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().getRoomMetadata(keys);
        if (callback != null) {
            RoomServer.answer(reply, (HashMap<String, String> value) -> callback.onSuccess(value), callback::onError);
        }
    }

    /** Everyone in the live, the sender included, gets onReceiveTextMessage. */
    public void sendTextMessage(TUIRoomDefine.RoomTextMessage message, TUIRoomDefine.SendTextMessageCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().sendTextMessage(message);
        if (callback != null) {
            RoomServer.answer(reply, (TUIRoomDefine.RoomTextMessage value) -> callback.onSuccess(value), callback::onError);
        }
    }

    public void sendCustomMessage(TUIRoomDefine.RoomCustomMessage message,
                                  TUIRoomDefine.SendCustomMessageCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().sendCustomMessage(message);
        if (callback != null) {
            RoomServer.answer(reply, (TUIRoomDefine.RoomCustomMessage value) -> callback.onSuccess(value),
                    callback::onError);
        }
    }

    // ---- state reads (not part of the vendor API) ----

    /** The params (JSON) of the last call of an experimental setting such as "enableLiveQos", or null. */
    public String getExperimentalSetting(String api) {
        synchronized (experimentalSettings) {
            return experimentalSettings.get(api);
        }
    }

    public synchronized boolean isMicrophoneOpened() {
        return microphoneOpened;
    }

    public synchronized TUIRoomDefine.AudioQuality getAudioQuality() {
        return audioQuality;
    }

    public synchronized boolean isCameraOpened() {
        return cameraOpened;
    }

    public boolean isFrontCamera() {
        return deviceManager.isFrontCamera();
    }

    public synchronized TUIRoomDefine.VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public synchronized boolean isScreenSharing() {
        return screenSharing;
    }

    public synchronized TUIVideoView getLocalVideoView() {
        return localVideoView;
    }

    public TUIRoomDeviceManager.AudioRoute getAudioRoute() {
        return deviceManager.getAudioRoute();
    }

    public synchronized boolean isCameraAvailable() {
        return cameraAvailable;
    }

    public synchronized boolean isMicrophoneAvailable() {
        return microphoneAvailable;
    }

    public synchronized boolean isCameraOccupied() {
        return cameraOccupied;
    }

    // ---- test hooks (not part of the vendor API) ----

    /** Test hook: whether the phone has a camera. Opening without one fails with CAMERA_DEVICE_EMPTY. */
    public synchronized void setCameraAvailable(boolean available) {
        cameraAvailable = available;
    }

    /** Test hook: whether the phone has a microphone. Opening without one fails with MICROPHONE_DEVICE_EMPTY. */
    public synchronized void setMicrophoneAvailable(boolean available) {
        microphoneAvailable = available;
    }

    /**
     * Test hook: another app takes (true) or frees (false) the camera. While taken, opening fails with
     * CAMERA_OCCUPIED; taking it while this engine's camera is open also sends observers
     * onError(CAMERA_OCCUPIED, message).
     */
    public void setCameraOccupied(boolean occupied) {
        boolean report;
        synchronized (this) {
            report = occupied && !cameraOccupied && cameraOpened;
            cameraOccupied = occupied;
        }
        if (report) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (TUIRoomObserver observer : observers) {
                        observer.onError(TUICommonDefine.Error.CAMERA_OCCUPIED,
                                "the camera is occupied by another application");
                    }
                }
            });
        }
    }

    /**
     * Test hook: the local user speaks at this volume (0..100). Observers get
     * onUserVoiceVolumeChanged({selfUserId: volume}), or 0 for the local user while the microphone is
     * closed.
     */
    public void reportLocalVoiceVolume(int volume) {
        final Map<String, Integer> volumes = new HashMap<>();
        synchronized (this) {
            volumes.put(getSelfInfo().userId, microphoneOpened ? volume : 0);
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TUIRoomObserver observer : observers) {
                    observer.onUserVoiceVolumeChanged(volumes);
                }
            }
        });
    }

    /**
     * Test hook: the engine measures the local user's network. Observers get
     * onUserNetworkQualityChanged({selfUserId: info}).
     */
    public void reportLocalNetworkQuality(TUICommonDefine.NetworkQuality quality, int upLoss, int downLoss, int delay) {
        TUICommonDefine.NetworkInfo info = new TUICommonDefine.NetworkInfo();
        info.userId = getSelfInfo().userId;
        info.quality = quality != null ? quality : TUICommonDefine.NetworkQuality.UNKNOWN;
        info.upLoss = upLoss;
        info.downLoss = downLoss;
        info.delay = delay;
        final Map<String, TUICommonDefine.NetworkInfo> networks = new HashMap<>();
        networks.put(info.userId, info);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TUIRoomObserver observer : observers) {
                    observer.onUserNetworkQualityChanged(networks);
                }
            }
        });
    }

    // ---- delivery on the main looper ----

    /** Stand-in delivery: runs the event for each observer registered when it is delivered. */
    void postToObservers(final Consumer<TUIRoomObserver> event) {
        RoomServer.post(() -> {
            for (TUIRoomObserver observer : observers) {
                event.accept(observer);
            }
        });
    }

    /** Stand-in delivery of a service reply to an action callback (null is skipped). */
    public static void answer(RoomServer.Reply reply, TUIRoomDefine.ActionCallback callback) {
        if (callback != null) {
            RoomServer.answer(reply, value -> callback.onSuccess(), callback::onError);
        }
    }

    private static void answerUsers(RoomServer.Reply reply, TUIRoomDefine.GetUserListCallback callback) {
        if (callback != null) {
            RoomServer.answer(reply, (TUIRoomDefine.UserListResult value) -> callback.onSuccess(value), callback::onError);
        }
    }

    private void postVideoStateChanged(final TUIRoomDefine.VideoStreamType streamType, final boolean hasVideo) {
        final String userId = getSelfInfo().userId;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TUIRoomObserver observer : observers) {
                    observer.onUserVideoStateChanged(userId, streamType, hasVideo,
                            TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
                }
            }
        });
    }

    private static void postSuccess(final TUIRoomDefine.ActionCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static void postError(final TUIRoomDefine.ActionCallback callback, final TUICommonDefine.Error error,
                                  final String message) {
        if (callback == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error, message);
            }
        });
    }

    /** A new Handler each time: the main looper can be replaced between Robolectric tests. */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    // ---- conference rooms (ConferenceServer) ----

    private final TUIConferenceListManager conferenceListManager = new TUIConferenceListManager();
    private final TUIConferenceInvitationManager conferenceInvitationManager = new TUIConferenceInvitationManager();

    /**
     * The JSON API (rooms and their participants): api names the call, jsonParams is a JSON object of
     * its arguments (see {@link ConferenceServer}); the callback gets (code, message, data) on the
     * main looper: code 0 and a JSON object (or "") as data on success, an Error value and its text
     * otherwise. Its events reach the observers' {@code on(key, jsonData)}.
     */
    public void call(String api, String jsonParams, TUIRoomDefine.JsonAPIResponseCallback callback) {
        RoomServer.Reply reply = ConferenceServer.getInstance().call(api, jsonParams);
        if (callback != null) {
            String data = reply.value == null ? "" : reply.value.toString();
            RoomServer.post(() -> callback.onResponse(reply.error.getValue(), reply.message, data));
        }
    }

    /** An owner or admin invites a member to open a device; the callback hears the member's answer. */
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout,
                                                        TUIRoomDefine.RequestCallback callback) {
        return ConferenceServer.getInstance().openRemoteDevice(userId, device, timeout, callback);
    }

    /** A member asks the owner and admins to let them open a device; the callback hears the answer. */
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout,
                                                              TUIRoomDefine.RequestCallback callback) {
        return ConferenceServer.getInstance().applyToOpenLocalDevice(device, timeout, callback);
    }
}
