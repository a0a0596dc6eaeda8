// Stand-in for the media engine's com.tencent.liteav.transcriber.AITranscriberManager (real-time transcription robot of the room).
package com.tencent.liteav.transcriber;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The transcription robot of the media engine's room (from TRTCCloud.getAITranscriberManager()). It
 * keeps whether a robot runs and with which languages; start and stop answer through the listeners, on
 * the main looper. There is no speech recognition: what a remote speaker said arrives, already
 * transcribed and translated, through {@link #receiveSegment}.
 */
public class AITranscriberManager {

    /** start while a robot runs. */
    public static final int ERR_ALREADY_STARTED = -4001;
    /** stop while no robot runs, or with another robot's ID. */
    public static final int ERR_NOT_STARTED = -4002;
    /** start without a source language. */
    public static final int ERR_INVALID_PARAMETERS = -4003;

    public static class TranscriberParams {
        public String sourceLanguage;
        public List<String> translationLanguages = new ArrayList<>();

        public TranscriberParams() {
        }
    }

    /** One segment of speech: the same segmentId again updates it. translationTexts maps language code to text. */
    public static class TranscriberMessage {
        public String segmentId;
        public String speakerUserId;
        public String sourceText;
        public Map<String, String> translationTexts = new HashMap<>();
        public long timestamp;
        public boolean isCompleted;

        public TranscriberMessage() {
        }
    }

    public interface AITranscriberListener {
        void onRealtimeTranscriberStarted(String roomId, String transcriberRobotId);

        void onRealtimeTranscriberError(String roomId, String transcriberRobotId, int errorCode, String errorMessage);

        void onRealtimeTranscriberStopped(String roomId, String transcriberRobotId, int reason);

        void onReceiveTranscriberMessage(String roomId, TranscriberMessage message);
    }

    private final CopyOnWriteArrayList<AITranscriberListener> listeners = new CopyOnWriteArrayList<>();
    /** The running robot's ID, or null. */
    private String robotId;
    private List<String> translationLanguages = new ArrayList<>();
    private int lastRobot;

    public AITranscriberManager() {
    }

    /** Adds a listener once; null is ignored. */
    public void addListener(AITranscriberListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public synchronized void startRealtimeTranscriber(TranscriberParams params) {
        final String current = robotId;
        if (current != null) {
            post(l -> l.onRealtimeTranscriberError("", current, ERR_ALREADY_STARTED, "transcriber already started"));
        } else if (params == null || params.sourceLanguage == null || params.sourceLanguage.isEmpty()) {
            post(l -> l.onRealtimeTranscriberError("", "", ERR_INVALID_PARAMETERS, "sourceLanguage is empty"));
        } else {
            final String id = "transcriber_robot_" + (++lastRobot);
            robotId = id;
            translationLanguages = params.translationLanguages == null
                    ? new ArrayList<>() : new ArrayList<>(params.translationLanguages);
            post(l -> l.onRealtimeTranscriberStarted("", id));
        }
    }

    /** Stops the running robot; an empty ID means whichever runs. */
    public synchronized void stopRealtimeTranscriber(String transcriberRobotId) {
        final String current = robotId;
        if (current == null || (transcriberRobotId != null && !transcriberRobotId.isEmpty()
                && !transcriberRobotId.equals(current))) {
            post(l -> l.onRealtimeTranscriberError("", transcriberRobotId, ERR_NOT_STARTED, "no such transcriber running"));
            return;
        }
        robotId = null;
        post(l -> l.onRealtimeTranscriberStopped("", current, 0));
    }

    // ---- remote side and stand-in internals (not part of the vendor API) ----

    /**
     * A remote speaker's segment, as the robot transcribed and translated it: the listeners get it with
     * the translations into the robot's languages only. An empty text ends the segment. Returns false
     * (nothing delivered) when no robot runs.
     */
    public synchronized boolean receiveSegment(String speakerUserId, String segmentId, String sourceText,
                                               Map<String, String> translationTexts, boolean isCompleted) {
        if (robotId == null) {
            return false;
        }
        final TranscriberMessage message = new TranscriberMessage();
        message.segmentId = segmentId;
        message.speakerUserId = speakerUserId;
        message.sourceText = sourceText;
        message.timestamp = System.currentTimeMillis();
        message.isCompleted = isCompleted;
        if (translationTexts != null) {
            for (Map.Entry<String, String> e : translationTexts.entrySet()) {
                if (translationLanguages.contains(e.getKey())) {
                    message.translationTexts.put(e.getKey(), e.getValue());
                }
            }
        }
        post(l -> l.onReceiveTranscriberMessage("", message));
        return true;
    }

    /** Called by TRTCCloud when it leaves its room: the robot leaves too (no event). */
    public synchronized void roomExited() {
        robotId = null;
    }

    private interface Event {
        void fire(AITranscriberListener listener);
    }

    private void post(final Event event) {
        // A new Handler each time: the main looper can be replaced between Robolectric tests.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AITranscriberListener listener : listeners) {
                event.fire(listener);
            }
        });
    }
}
