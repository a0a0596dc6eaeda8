// Stand-in for the call engine's com.tencent.cloud.tuikit.engine.call.TUICallDefine (call types: media type, params, push info, end reasons, records).
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.ArrayList;
import java.util.List;

/** Types of the call engine, limited to what the project names. */
public class TUICallDefine {

    public enum MediaType {
        Unknown,
        Audio,
        Video
    }

    /** Why a call ended (or never connected), as the observer reports it. */
    public enum CallEndReason {
        CALL_END_REASON_HANGUP,
        CALL_END_REASON_LINE_BUSY,
        CALL_END_REASON_REJECT,
        CALL_END_REASON_NO_RESPONSE,
        CALL_END_REASON_OFFLINE,
        CALL_END_REASON_CANCELED,
        CALL_END_REASON_OTHER_DEVICE_ACCEPTED,
        CALL_END_REASON_OTHER_DEVICE_REJECT,
        CALL_END_REASON_ENDBY_SERVER;

        // The short spellings some of the project's code uses name the same constants.
        public static final CallEndReason HANGUP = CALL_END_REASON_HANGUP;
        public static final CallEndReason LINE_BUSY = CALL_END_REASON_LINE_BUSY;
        public static final CallEndReason REJECT = CALL_END_REASON_REJECT;
        public static final CallEndReason NO_RESPONSE = CALL_END_REASON_NO_RESPONSE;
        public static final CallEndReason OFFLINE = CALL_END_REASON_OFFLINE;
        public static final CallEndReason CANCELED = CALL_END_REASON_CANCELED;
        public static final CallEndReason OTHER_DEVICE_ACCEPTED = CALL_END_REASON_OTHER_DEVICE_ACCEPTED;
        public static final CallEndReason OTHER_DEVICE_REJECT = CALL_END_REASON_OTHER_DEVICE_REJECT;
        public static final CallEndReason END_BY_SERVER = CALL_END_REASON_ENDBY_SERVER;
    }

    public enum IOSOfflinePushType {
        VoIP
    }

    /** Push shown to an offline callee. The stand-in keeps it with the call; there is no push service. */
    public static class OfflinePushInfo {
        public String title;
        public String desc;
        public String androidSound;
        private boolean ignoreIOSBadge;
        private String iOSSound;
        private IOSOfflinePushType iOSPushType;

        public OfflinePushInfo() {
        }

        public void setIgnoreIOSBadge(boolean ignoreIOSBadge) {
            this.ignoreIOSBadge = ignoreIOSBadge;
        }

        public void setIOSSound(String sound) {
            this.iOSSound = sound;
        }

        public void setIOSPushType(IOSOfflinePushType type) {
            this.iOSPushType = type;
        }
    }

    /** Options of a new call or invitation. timeout is in seconds; 0 or less means no timeout. */
    public static class CallParams {
        public TUICommonDefine.RoomId roomId;
        public int timeout = 30;
        public boolean isEphemeralCall;
        public String chatGroupId;
        public String userData;
        public OfflinePushInfo offlinePushInfo;

        public CallParams() {
        }
    }

    /** What the observer reports with a call's events. */
    public static class CallObserverExtraInfo {
        public TUICommonDefine.RoomId roomId;
        public String chatGroupId;
        public String userData;

        public CallObserverExtraInfo() {
        }
    }

    /** One entry of a user's call history. beginTime is in milliseconds, totalTime in seconds. */
    public static class CallRecords {
        public enum Result {
            Unknown,
            Missed,
            Incoming,
            Outgoing
        }

        public String callId;
        public MediaType mediaType;
        public Result result = Result.Unknown;
        public String inviter;
        public List<String> inviteList = new ArrayList<>();
        public String groupId;
        public long beginTime;
        public long totalTime;

        public CallRecords() {
        }
    }
}
