// Stand-in for the media engine's com.tencent.trtc.TRTCCloud (media engine instance).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.transcriber.AITranscriberManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One media engine instance: {@link #sharedInstance(Context)} is the one the room engine and the
 * loggers use; the call engine makes its own with {@link #TRTCCloud()}, so listeners on the two can be
 * told apart. It keeps the capture and playout volumes, the local and remote render params, the encoder
 * mirror, its listeners, its managers (audio effect, beauty, AI transcriber), and the last experimental
 * API calls it received.
 */
public class TRTCCloud {

    /** How many experimental API calls are kept (the oldest go first). */
    public static final int MAX_RECORDED_API_CALLS = 500;

    private static TRTCCloud sSharedInstance;

    private final CopyOnWriteArrayList<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> experimentalApiCalls = new ArrayList<>();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final AITranscriberManager aiTranscriberManager = new AITranscriberManager();

    private volatile int audioCaptureVolume = 100;
    private volatile int audioPlayoutVolume = 100;
    private volatile int localRenderMirrorType;
    private volatile int localRenderFillMode;
    /** Fill mode of each remote stream, by "userId/streamType". */
    private final Map<String, Integer> remoteRenderFillModes = new HashMap<>();
    private volatile boolean videoEncoderMirror;

    /** A separate instance (the call engine's). The room engine and loggers use {@link #sharedInstance(Context)}. */
    public TRTCCloud() {
    }

    /** The shared instance; the same object whatever context is passed (it may be null). */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new TRTCCloud();
        }
        return sSharedInstance;
    }

    /** Records the JSON call (see {@link #getExperimentalAPICalls()}). */
    public void callExperimentalAPI(String jsonStr) {
        // The engine acts on each call; this stub only records the string and changes no state
        // from it.
        synchronized (experimentalApiCalls) {
            experimentalApiCalls.add(jsonStr);
            while (experimentalApiCalls.size() > MAX_RECORDED_API_CALLS) {
                experimentalApiCalls.remove(0);
            }
        }
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public AITranscriberManager getAITranscriberManager() {
        return aiTranscriberManager;
    }

    /** Keeps the params' values (a later change to the passed object has no effect). Null is ignored. */
    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        if (params != null) {
            localRenderMirrorType = params.mirrorType;
            localRenderFillMode = params.fillMode;
        }
    }

    /** Keeps the params' fill mode for one stream (TRTC_VIDEO_STREAM_TYPE_*) of a remote user. Null is ignored. */
    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        if (params != null) {
            synchronized (remoteRenderFillModes) {
                remoteRenderFillModes.put(userId + "/" + streamType, params.fillMode);
            }
        }
    }

    public void setVideoEncoderMirror(boolean mirror) {
        videoEncoderMirror = mirror;
    }

    /** Adds a listener once; null is ignored. */
    public void addListener(TRTCCloudListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(TRTCCloudListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // ---- state reads and test hooks (not part of the vendor API) ----

    /**
     * The engine leaves its room (the room engine leaving or ending a live or room, the end of the
     * user's call, or a test): its transcription robot
     * stops, and each listener gets {@code onExitRoom(0)} on the main looper.
     */
    public void exitRoom() {
        aiTranscriberManager.roomExited();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TRTCCloudListener listener : listeners) {
                    listener.onExitRoom(0);
                }
            }
        });
    }

    /** The experimental API JSON strings received, oldest first (at most {@link #MAX_RECORDED_API_CALLS}). */
    public List<String> getExperimentalAPICalls() {
        synchronized (experimentalApiCalls) {
            return new ArrayList<>(experimentalApiCalls);
        }
    }

    /** Test hook: forgets the recorded experimental API calls. */
    public void clearExperimentalAPICalls() {
        synchronized (experimentalApiCalls) {
            experimentalApiCalls.clear();
        }
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    /** A copy of the last local render params set (mirrorType and fillMode 0 until then). */
    public TRTCCloudDef.TRTCRenderParams getLocalRenderParams() {
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.mirrorType = localRenderMirrorType;
        params.fillMode = localRenderFillMode;
        return params;
    }

    /** A copy of the last render params set for a remote user's stream, or null if none were set. */
    public TRTCCloudDef.TRTCRenderParams getRemoteRenderParams(String userId, int streamType) {
        Integer fillMode;
        synchronized (remoteRenderFillModes) {
            fillMode = remoteRenderFillModes.get(userId + "/" + streamType);
        }
        if (fillMode == null) {
            return null;
        }
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = fillMode;
        return params;
    }

    public boolean isVideoEncoderMirror() {
        return videoEncoderMirror;
    }

    /**
     * Test hook: the engine measures its streams. Each listener registered when the measurement is
     * delivered gets {@code onStatistics(statistics)}, on the main looper.
     */
    public void reportStatistics(final TRTCStatistics statistics) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TRTCCloudListener listener : listeners) {
                    listener.onStatistics(statistics);
                }
            }
        });
    }

    /**
     * Test hook: the engine raises an experimental event. Each listener registered when the event is
     * delivered gets {@code onExperimentalEvent(name, params)}, on the main looper.
     */
    public void fireExperimentalEvent(final String eventName, final String params) {
        // A new Handler each time: the main looper can be replaced between Robolectric tests.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TRTCCloudListener listener : listeners) {
                    listener.onExperimentalEvent(eventName, params);
                }
            }
        });
    }
}
