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
        OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN(-2003),
        // Answers of the room/live service (RoomServer).
        INVALID_PARAMETER(-2100),
        USER_NOT_LOGGED_IN(-2101),
        ROOM_ID_NOT_EXIST(-2102),
        ROOM_ID_OCCUPIED(-2103),
        ALREADY_IN_OTHER_ROOM(-2104),
        USER_NOT_ENTERED(-2105),
        PERMISSION_DENIED(-2106),
        USER_NOT_EXIST(-2107),
        SEAT_INDEX_NOT_EXIST(-2108),
        SEAT_LOCKED(-2109),
        SEAT_OCCUPIED(-2110),
        ALL_SEAT_OCCUPIED(-2111),
        ALREADY_IN_SEAT(-2112),
        USER_NOT_IN_SEAT(-2113),
        REQUEST_ID_INVALID(-2114),
        SEND_MESSAGE_DISABLED_FOR_ALL(-2115),
        SEND_MESSAGE_DISABLED_FOR_CURRENT(-2116),
        GIFT_NOT_EXIST(-2117),
        // Answers of the conference side of the service (ConferenceServer).
        ROOM_PASSWORD_INCORRECT(-2300);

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

    /** The engine's extension managers, from {@code TUIRoomEngine.getExtension(type)}. */
    public enum ExtensionType {
        LIVE_LIST_MANAGER,
        LIVE_GIFT_MANAGER,
        CONFERENCE_LIST_MANAGER,
        CONFERENCE_INVITATION_MANAGER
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
