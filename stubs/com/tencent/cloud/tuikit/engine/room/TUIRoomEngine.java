// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomEngine (room engine entry point; local devices so far).
package com.tencent.cloud.tuikit.engine.room;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room engine, one per process ({@link #sharedInstance()}). So far it holds the local devices:
 * microphone (open, audio quality), camera (open, facing through the device manager, video quality),
 * screen sharing, the local video view, the audio route (device manager) and the registered observers.
 * Calls change that state first; results and events then reach the callbacks and observers on the
 * main looper. Devices are plain: opening succeeds unless a test hook made the device missing or the
 * camera occupied.
 */
public class TUIRoomEngine {

    private static final TUIRoomEngine INSTANCE = new TUIRoomEngine();

    /** The logged-in user; userId stays "" until engine login exists. */
    private static final TUIRoomDefine.LoginUserInfo SELF_INFO = new TUIRoomDefine.LoginUserInfo();

    private final CopyOnWriteArrayList<TUIRoomObserver> observers = new CopyOnWriteArrayList<>();
    private final TUIRoomDeviceManager deviceManager = new TUIRoomDeviceManager();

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
        }
        return info;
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

    // ---- managers ----

    /** The shared media engine instance (the same object as {@code TRTCCloud.sharedInstance(context)}). */
    public TRTCCloud getTRTCCloud() {
        return TRTCCloud.sharedInstance(ContextUtils.getApplicationContext());
    }

    public TUIRoomDeviceManager getMediaDeviceManager() {
        return deviceManager;
    }

    // ---- state reads (not part of the vendor API) ----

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
}
