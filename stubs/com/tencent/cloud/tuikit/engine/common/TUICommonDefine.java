// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.common.TUICommonDefine (shared enums, data and callbacks).
package com.tencent.cloud.tuikit.engine.common;

/**
 * Common types of the room engine, limited to what the project names. The error codes are this
 * stand-in's own numbering: 0 is success, -1 a general failure, the rest distinct negative codes.
 */
public class TUICommonDefine {

    /** Result codes. {@link #getValue()} serves both {@code error.value} and {@code error.getValue()} in Kotlin. */
    public enum Error {
        SUCCESS(0),
        FAILED(-1),
        CAMERA_OCCUPIED(-1001),
        CAMERA_DEVICE_EMPTY(-1002),
        MICROPHONE_DEVICE_EMPTY(-1003),
        OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN(-2001),
        OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN(-2002),
        OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN(-2003);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this code; an unknown code maps to {@link #FAILED}. */
        public static Error fromInt(int value) {
            for (Error error : values()) {
                if (error.value == value) {
                    return error;
                }
            }
            return FAILED;
        }
    }

    /** Network quality of one user, best to worst; UNKNOWN when not measured. */
    public enum NetworkQuality {
        UNKNOWN,
        EXCELLENT,
        GOOD,
        POOR,
        BAD,
        VERY_BAD,
        DOWN
    }

    /** One user's network figures, as reported by the room observer. */
    public static class NetworkInfo {
        public String userId = "";
        public NetworkQuality quality = NetworkQuality.UNKNOWN;
        public int upLoss;
        public int downLoss;
        public int delay;

        public NetworkInfo() {
        }
    }

    /** A room identifier (the call engine's calls carry one). */
    public static class RoomId {
        public String strRoomId = "";

        public RoomId() {
        }
    }

    /** One user's network quality, as reported by the call observer. */
    public static class NetworkQualityInfo {
        public String userId = "";
        public NetworkQuality quality = NetworkQuality.UNKNOWN;

        public NetworkQualityInfo() {
        }
    }

    /** Result of a call-engine query: onSuccess with the value (its type is stated by each method), or onError. */
    public interface ValueCallback {
        void onSuccess(Object value);

        void onError(int errorCode, String errorMessage);
    }

    /** Result of a call-engine action: onSuccess, or onError with a code (an {@link Error} value) and a message. */
    public interface Callback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    /** Progress of a call-engine video playback: onLoading, then onPlaying, or onError. */
    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onError(String userId, int errorCode, String errorMessage);
    }
}
