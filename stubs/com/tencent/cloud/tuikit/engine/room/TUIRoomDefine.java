// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.room.TUIRoomDefine (room enums, data and callbacks).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        public String userName = "";
        public String avatarUrl = "";

        public LoginUserInfo() {
        }
    }

    // ---- rooms, users and seats ----

    /** A user's role in a room. */
    public enum Role {
        ROOM_OWNER,
        MANAGER,
        GENERAL_USER
    }

    /** How users get a seat: directly, or by applying to the owner and admins. */
    public enum SeatMode {
        FREE_TO_TAKE,
        APPLY_TO_TAKE
    }

    public enum RoomDismissedReason {
        BY_OWNER,
        BY_SERVER
    }

    public enum KickedOutOfRoomReason {
        BY_ADMIN,
        BY_LOGGED_ON_OTHER_DEVICE,
        BY_SERVER,
        NETWORK_DISCONNECTED,
        JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE,
        COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT
    }

    /** What a request asks for: a user applies for a seat, or an admin invites a user to one. */
    public enum RequestAction {
        REQUEST_TO_TAKE_SEAT,
        REQUEST_REMOTE_USER_ON_SEAT,
        // Device requests of a conference room: an admin's invitation to open a user's device (seen
        // by the invitee as OPEN_REMOTE_*), a user's application to the admins (sent as
        // APPLY_TO_ADMIN_*, seen by the admins as REQUEST_TO_OPEN_REMOTE_*), an admin closing a
        // user's device (CLOSE_REMOTE_*, seen by that user).
        REQUEST_TO_OPEN_REMOTE_CAMERA,
        REQUEST_TO_OPEN_REMOTE_MICROPHONE,
        OPEN_REMOTE_CAMERA,
        OPEN_REMOTE_MICROPHONE,
        CLOSE_REMOTE_CAMERA,
        CLOSE_REMOTE_MICROPHONE,
        CLOSE_REMOTE_SCREEN_SHARE,
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE,
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE
    }

    /** What moving a user onto an occupied seat does. */
    public enum MoveSeatPolicy {
        ABORT_WHEN_OCCUPIED,
        FORCE_REPLACE,
        SWAP_POSITION
    }

    /** A room member. */
    public static class UserInfo {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public Role userRole = Role.GENERAL_USER;
        // A conference member's name card, streams, message ban and custom info.
        public String nameCard = "";
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean hasScreenStream;
        public boolean isMessageDisabled;
        public HashMap<String, byte[]> roomCustomInfo = new HashMap<>();

        public UserInfo() {
        }
    }

    /** A pending seat application or invitation; userId is the applicant or the invitee. */
    public static class Request {
        public String requestId = "";
        public RequestAction requestAction = RequestAction.REQUEST_TO_TAKE_SEAT;
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        // A device request's sender and receiver (toUser is the owner for an application to the
        // admins), when it was sent (ms) and its text.
        public UserInfo fromUser = new UserInfo();
        public UserInfo toUser = new UserInfo();
        public long timestamp;
        public String content = "";

        public Request() {
        }
    }

    /**
     * One seat with its occupant (userId "" when empty), the occupant's devices and the seat's
     * region on the room's canvas. userSuspendStatus is 0 while the occupant is active.
     */
    public static class SeatFullInfo {
        public String roomId = "";
        public int seatIndex;
        public boolean isSeatLocked;
        public String userId = "";
        public String userName = "";
        public String userAvatar = "";
        public DeviceStatus userMicrophoneStatus = DeviceStatus.CLOSED_BY_SELF;
        public DeviceStatus userCameraStatus = DeviceStatus.CLOSED_BY_SELF;
        public int userSuspendStatus;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zorder;

        public SeatFullInfo() {
        }
    }

    /** Locks set on a seat by an admin: the seat itself, and its occupant's camera and microphone. */
    public static class SeatLockParams {
        public boolean lockSeat;
        public boolean lockVideo;
        public boolean lockAudio;

        public SeatLockParams() {
        }
    }

    /** A text message in a room (a barrage). */
    public static class RoomTextMessage {
        public String roomId = "";
        public UserInfo sender = new UserInfo();
        public long sequence;
        public long timestampInSecond;
        public String textContent = "";
        public Map<String, String> extensionInfo = new HashMap<>();

        public RoomTextMessage() {
        }
    }

    /** A custom message in a room: a business ID and its data. */
    public static class RoomCustomMessage {
        public String roomId = "";
        public UserInfo sender = new UserInfo();
        public long sequence;
        public long timestampInSecond;
        public String businessId = "";
        public String data = "";

        public RoomCustomMessage() {
        }
    }

    /** A room's settings. */
    public static class RoomInfo {
        public String roomId = "";
        public String ownerId = "";
        public String ownerName = "";
        public String ownerAvatarUrl = "";
        public String name = "";
        public boolean isMessageDisableForAllUser;
        public boolean isSeatEnabled;
        public boolean keepOwnerOnSeat;
        public int maxSeatCount;
        public SeatMode seatMode = SeatMode.FREE_TO_TAKE;
        public long createTime;
        // A conference room's password, member count and devices disabled for all users.
        public String password = "";
        public int memberCount;
        public boolean isMicrophoneDisableForAllUser;
        public boolean isCameraDisableForAllUser;
        public boolean isScreenShareDisableForAllUser;

        public RoomInfo() {
        }
    }

    /** A room's members. */
    public static class UserListResult {
        public List<UserInfo> userInfoList = new ArrayList<>();

        public UserListResult() {
        }
    }

    // ---- callbacks ----

    /**
     * The outcome of a request the local user sent: exactly one of these is called. onError comes
     * when the service refuses the request itself (requestId and userId may then be empty).
     */
    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }

    public interface RequestListCallback {
        void onSuccess(List<Request> list);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomMetadataCallback {
        void onSuccess(HashMap<String, String> metadata);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface SendTextMessageCallback {
        void onSuccess(RoomTextMessage message);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface SendCustomMessageCallback {
        void onSuccess(RoomCustomMessage message);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Answer of an experimental API call (a JSON string). */
    public interface ExperimentalAPIResponseCallback {
        void onResponse(String jsonData);
    }

    // ---- video playback and the seat list's older form (the live views) ----

    /** Progress of a remote video playback: onLoading, then onPlaying, or onPlayError. */
    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }

    /** One seat as the older seat-list event gives it, with its occupant (userId "" when empty) and locks. */
    public static class SeatInfo {
        public int index;
        public String userId = "";
        public String userName = "";
        public String nameCard = "";
        public String avatarUrl = "";
        public String roomId = "";
        public boolean isLocked;
        public boolean isVideoLocked;
        public boolean isAudioLocked;

        public SeatInfo() {
        }
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    // ---- conference rooms ----

    /** A local device, as device requests and admin controls name it. */
    public enum MediaDevice {
        MICROPHONE,
        CAMERA,
        SCREEN_SHARING
    }
}
