// Stand-in for the media engine's com.tencent.trtc.TRTCStatistics (stream statistics of one measurement).
package com.tencent.trtc;

import java.util.ArrayList;

/** One measurement of the streams: the local ones and each remote user's. */
public class TRTCStatistics {

    /** A stream the local user sends. */
    public static class LocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;

        public LocalStatistics() {
        }
    }

    /** A stream received from a remote user. */
    public static class RemoteStatistics {
        public String userId = "";
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;

        public RemoteStatistics() {
        }
    }

    /**
     * This stub has only the stream lists; the engine's class also reports CPU, round-trip time
     * and packet loss.
     */
    public ArrayList<LocalStatistics> localArray = new ArrayList<>();
    public ArrayList<RemoteStatistics> remoteArray = new ArrayList<>();

    public TRTCStatistics() {
    }
}
