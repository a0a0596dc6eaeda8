// Stand-in for the call engine's com.tencent.cloud.tuikit.engine.call.TUICallEngine (call engine; local devices so far).
package com.tencent.cloud.tuikit.engine.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The call engine, one per process ({@link #createInstance(Context)} always returns the same object).
 * So far it holds the local microphone and camera and its own media engine instance, separate from
 * the room engine's. The phone's devices are shared with the room engine: a microphone or camera made
 * missing (or the camera occupied) through the room engine's test hooks is missing here too.
 */
public class TUICallEngine {

    /** How many experimental API calls are kept (the oldest go first). */
    public static final int MAX_RECORDED_API_CALLS = 500;

    private static TUICallEngine sInstance;

    private final TRTCCloud trtcCloud = new TRTCCloud();
    private final List<String> experimentalApiCalls = new ArrayList<>();

    private boolean microphoneOpened;
    private boolean cameraOpened;
    private boolean frontCamera = true;

    private TUICallEngine() {
    }

    /** The call engine; the same object for any context. */
    public static synchronized TUICallEngine createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TUICallEngine();
        }
        return sInstance;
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
        microphoneOpened = false;
    }

    public synchronized void closeCamera() {
        cameraOpened = false;
    }

    /**
     * Records the JSON call (see {@link #getExperimentalAPICalls()}) and carries out the ones the
     * stand-in knows: {"api":"openCamera","params":{"isFront":b}} opens the camera (isFront defaults to
     * true) if one is available and not occupied. Anything else, or malformed JSON, is only recorded.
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
            }
        } catch (Exception e) {
            // Not JSON: recorded only.
        }
    }

    /** The call engine's own media engine instance (not the room engine's shared one). */
    public TRTCCloud getTRTCCloudInstance() {
        return trtcCloud;
    }

    // ---- state reads (not part of the vendor API) ----

    public synchronized boolean isMicrophoneOpened() {
        return microphoneOpened;
    }

    public synchronized boolean isCameraOpened() {
        return cameraOpened;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    /** The experimental API JSON strings received, oldest first. */
    public List<String> getExperimentalAPICalls() {
        synchronized (experimentalApiCalls) {
            return new ArrayList<>(experimentalApiCalls);
        }
    }
}
