// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomDefine (room enums, data and callbacks).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

/** Room-engine types, limited to what the project names. */
public class TUIRoomDefine {

    /** Microphone capture profile. */
    public enum AudioQuality {
        SPEECH,
        DEFAULT,
        MUSIC
    }

    /** Camera capture / encode resolution. */
    public enum VideoQuality {
        QUALITY_360P,
        QUALITY_540P,
        QUALITY_720P,
        QUALITY_1080P
    }

    /** Which video stream of a user an event is about. */
    public enum VideoStreamType {
        CAMERA_STREAM,
        CAMERA_STREAM_LOW,
        SCREEN_STREAM
    }

    /** Who caused a device state change. */
    public enum ChangeReason {
        CHANGED_BY_SELF,
        CHANGED_BY_ADMIN
    }

    /** A room user's device state. */
    public enum DeviceStatus {
        OPENED(0),
        CLOSED_BY_SELF(1),
        CLOSED_BY_ADMIN(2);

        private final int value;

        DeviceStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Result of an engine action. */
    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Result of a JSON API call: code 0 is success. */
    public interface JsonAPIResponseCallback {
        void onResponse(int code, String message, String data);
    }

    /** The user the room engine is logged in as (userId is "" until logged in). */
    public static class LoginUserInfo {
        public String userId = "";

        public LoginUserInfo() {
        }
    }
}
