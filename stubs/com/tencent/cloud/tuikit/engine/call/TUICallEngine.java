// Stand-in for the call engine's com.tencent.cloud.tuikit.engine.call.TUICallEngine (call engine: calls through CallServer, observers, local devices).
package com.tencent.cloud.tuikit.engine.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineJni;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The call engine, one per process ({@link #createInstance(Context)} always returns the same object).
 * Its calls are the user's logged in to the chat service: they go to {@link CallServer}, which answers
 * the callback and then delivers the user's call events to the observers, on the main looper. It also
 * holds the local microphone and camera and its own media engine instance, separate from the room
 * engine's; the call's media room, with its transcription robot, is the shared instance's, left when
 * the user's call ends (CallServer). The phone's devices are shared with the room engine: a microphone or camera made
 * missing (or the camera occupied) through the room engine's test hooks is missing here too.
 */
public class TUICallEngine {

    /** How many experimental API calls are kept (the oldest go first). */
    public static final int MAX_RECORDED_API_CALLS = 500;

    private static TUICallEngine sInstance;

    private final TRTCCloud trtcCloud = new TRTCCloud();
    private final List<TUICallObserver> observers = new CopyOnWriteArrayList<>();
    private final List<String> experimentalApiCalls = new ArrayList<>();

    private boolean microphoneOpened;
    private boolean cameraOpened;
    private boolean frontCamera = true;
    private TUIVideoView localView;
    private final Map<String, TUIVideoView> remoteViews = new HashMap<>();

    private TUICallEngine() {
    }

    /** The call engine; the same object for any context. */
    public static synchronized TUICallEngine createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TUICallEngine();
        }
        return sInstance;
    }

    /** Adds an observer once; null is ignored. */
    public void addObserver(TUICallObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Calls the users (mediaType Audio or Video); params may be null. */
    public void calls(List<String> userIdList, TUICallDefine.MediaType mediaType, TUICallDefine.CallParams params,
                      TUICommonDefine.Callback callback) {
        CallServer.getInstance().calls(userIdList, mediaType, params, callback);
    }

    /** Invites more users into the current call. */
    public void inviteUser(List<String> userIdList, TUICallDefine.CallParams params, TUICommonDefine.Callback callback) {
        CallServer.getInstance().inviteUser(userIdList, params, callback);
    }

    /** Joins a running call by its ID. */
    public void join(String callId, TUICommonDefine.Callback callback) {
        CallServer.getInstance().join(callId, callback);
    }

    public void accept(TUICommonDefine.Callback callback) {
        CallServer.getInstance().accept(callback);
    }

    public void reject(TUICommonDefine.Callback callback) {
        CallServer.getInstance().reject(callback);
    }

    public void hangup(TUICommonDefine.Callback callback) {
        CallServer.getInstance().hangup(callback);
    }

    /** onSuccess gets a List of CallRecords, newest first. The project passes no filter (null): all records. */
    public void queryRecentCalls(Object filter, TUICommonDefine.ValueCallback callback) {
        // The filter is ignored in this stub, unlike the real engine, which returns only the
        // records that match it.
        CallServer.getInstance().queryRecentCalls(callback);
    }

    /** onSuccess gets the List of call IDs whose records were deleted. */
    public void deleteRecordCalls(List<String> callIdList, TUICommonDefine.ValueCallback callback) {
        CallServer.getInstance().deleteRecordCalls(callIdList, callback);
    }

    /** Opens the microphone; fails with MICROPHONE_DEVICE_EMPTY's value when there is no microphone. */
    public void openMicrophone(final TUICommonDefine.Callback callback) {
        final boolean opened;
        synchronized (this) {
            opened = TUIRoomEngine.sharedInstance().isMicrophoneAvailable();
            if (opened) {
                microphoneOpened = true;
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (opened) {
                    callback.onSuccess();
                } else {
                    callback.onError(TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY.getValue(),
                            "no microphone device found");
                }
            }
        });
    }

    public synchronized void closeMicrophone() {
        // This stub only clears the flag and touches no device, unlike the real engine, which
        // stops microphone capture.
        microphoneOpened = false;
    }

    public synchronized void closeCamera() {
        // Only the flag is cleared here, unlike the real engine, which stops camera capture.
        cameraOpened = false;
    }

    /**
     * Records the JSON call (see {@link #getExperimentalAPICalls()}) and carries out the ones the
     * stand-in knows: {"api":"openCamera","params":{"isFront":b}} opens the camera (isFront defaults to
     * true) if one is available and not occupied; {"api":"setLocalView","params":{"videoView":address}}
     * shows the local camera in the view handed out under that address by TUICallEngineJni. Anything
     * else, or malformed JSON, is only recorded.
     */
    public void callExperimentalAPI(String jsonStr) {
        synchronized (experimentalApiCalls) {
            experimentalApiCalls.add(jsonStr);
            while (experimentalApiCalls.size() > MAX_RECORDED_API_CALLS) {
                experimentalApiCalls.remove(0);
            }
        }
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            if ("openCamera".equals(json.optString("api"))) {
                JSONObject params = json.optJSONObject("params");
                boolean isFront = params == null || params.optBoolean("isFront", true);
                TUIRoomEngine devices = TUIRoomEngine.sharedInstance();
                synchronized (this) {
                    if (devices.isCameraAvailable() && !devices.isCameraOccupied()) {
                        cameraOpened = true;
                        frontCamera = isFront;
                    }
                }
            } else if ("setLocalView".equals(json.optString("api"))) {
                JSONObject params = json.optJSONObject("params");
                Object view = params == null ? null : TUICallEngineJni.getJObject(params.optLong("videoView"));
                synchronized (this) {
                    localView = view instanceof TUIVideoView ? (TUIVideoView) view : null;
                }
            }
        } catch (Exception e) {
            // Not JSON: recorded only.
        }
    }

    /**
     * Shows the user's video in the view: onLoading, then onPlaying, when the user is in the logged-in
     * user's call (waiting or joined), else onError (CallServer.ERR_NO_CALL).
     */
    public void startRemoteView(final String userId, TUIVideoView videoView, final TUICommonDefine.PlayCallback callback) {
        final boolean inCall = CallServer.getInstance().isInCallWithSelf(userId);
        if (inCall) {
            synchronized (this) {
                remoteViews.put(userId, videoView);
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inCall) {
                    callback.onLoading(userId);
                    callback.onPlaying(userId);
                } else {
                    callback.onError(userId, CallServer.ERR_NO_CALL, userId + " is not in the call");
                }
            }
        });
    }

    /** The call engine's own media engine instance (not the room engine's shared one). */
    public TRTCCloud getTRTCCloudInstance() {
        return trtcCloud;
    }

    // ---- stand-in internals and state reads (not part of the vendor API) ----

    /** Called by CallServer on the main looper: one event to every observer. */
    void fire(Consumer<TUICallObserver> event) {
        for (TUICallObserver observer : observers) {
            event.accept(observer);
        }
    }

    public synchronized boolean isMicrophoneOpened() {
        return microphoneOpened;
    }

    public synchronized boolean isCameraOpened() {
        return cameraOpened;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    /** The view showing the local camera (setLocalView), or null. */
    public synchronized TUIVideoView getLocalView() {
        return localView;
    }

    /** The view showing the user's video (startRemoteView), or null. */
    public synchronized TUIVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    /** The experimental API JSON strings received, oldest first. */
    public List<String> getExperimentalAPICalls() {
        synchronized (experimentalApiCalls) {
            return new ArrayList<>(experimentalApiCalls);
        }
    }
}
