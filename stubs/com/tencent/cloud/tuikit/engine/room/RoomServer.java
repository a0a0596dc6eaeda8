// Stand-in for the room engine's service side (no vendor class): an in-memory server holding lives (owner, info, metadata, seats, members with roles and message bans, seat requests, statistics), the gift catalogue and the engine client's session.
package com.tencent.cloud.tuikit.engine.room;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error;
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveModifyFlag;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveStatisticsModifyFlag;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.DeviceStatus;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RequestAction;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Role;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The one in-memory room/live service of the stand-in. The engine client ({@link TUIRoomEngine} and
 * its live-list and gift managers) sends the local user's requests here; other users act through
 * the public methods under "remote users" (they throw IllegalStateException when the service
 * refuses). State changes first; the client's callbacks and the observers it registered then get
 * the answers and events on the main looper, for the live the local user is in only.
 */
public final class RoomServer {

    /** The service's answer to one request. */
    public static final class Reply {
        public final Error error;
        public final String message;
        public final Object value;

        private Reply(Error error, String message, Object value) {
            this.error = error;
            this.message = message;
            this.value = value;
        }

        static Reply ok(Object value) {
            return new Reply(Error.SUCCESS, "", value);
        }

        static Reply error(Error error, String message) {
            return new Reply(error, message, null);
        }

        public boolean isOk() {
            return error == Error.SUCCESS;
        }
    }

    private static final class Profile {
        String name = "";
        String avatarUrl = "";
    }

    private static final class Member {
        Role role;
        boolean messageDisabled;

        Member(Role role) {
            this.role = role;
        }
    }

    private static final class Seat {
        final int index;
        boolean locked;
        boolean audioLocked;
        boolean videoLocked;
        String userId = "";
        DeviceStatus microphone = DeviceStatus.CLOSED_BY_SELF;
        DeviceStatus camera = DeviceStatus.CLOSED_BY_SELF;
        int x;
        int y;
        int width;
        int height;
        int zorder;

        Seat(int index) {
            this.index = index;
        }

        boolean isFree() {
            return userId.isEmpty();
        }
    }

    /** A seat application (sender = applicant) or invitation (sender = admin, target = invitee). */
    private static final class PendingRequest {
        final String requestId;
        final RequestAction action;
        final String senderId;
        final String targetId;
        final int seatIndex;
        /** The client's callback when the client sent the request, else null. */
        final TUIRoomDefine.RequestCallback callback;

        PendingRequest(String requestId, RequestAction action, String senderId, String targetId, int seatIndex,
                       TUIRoomDefine.RequestCallback callback) {
            this.requestId = requestId;
            this.action = action;
            this.senderId = senderId;
            this.targetId = targetId;
            this.seatIndex = seatIndex;
            this.callback = callback;
        }
    }

    private static final class Room {
        final TUILiveListManager.LiveInfo info;
        final Map<String, String> metadata = new LinkedHashMap<>();
        final List<Seat> seats = new ArrayList<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, PendingRequest> requests = new LinkedHashMap<>();
        final Set<String> viewers = new HashSet<>();
        final Set<String> giftSenders = new HashSet<>();
        int giftsSent;
        long giftCoins;
        long likes;
        int messageCount;
        long messageSequence;
        int canvasWidth;
        int canvasHeight;

        Room(TUILiveListManager.LiveInfo info) {
            this.info = info;
        }

        String id() {
            return info.roomId;
        }

        Seat seatOf(String userId) {
            for (Seat seat : seats) {
                if (seat.userId.equals(userId)) {
                    return seat;
                }
            }
            return null;
        }
    }

    private static final RoomServer INSTANCE = new RoomServer();

    public static RoomServer getInstance() {
        return INSTANCE;
    }

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Gift catalogues by language; "" is the one used for a language that has none. */
    private final Map<String, List<TUILiveGiftManager.GiftCategory>> giftCatalogues = new HashMap<>();
    private String language = "";
    private long requestCounter;
    /** The user the engine client is logged in as, and the live it is in (null when none). */
    private String clientUserId;
    private String clientRoomId;
    private boolean clientAudioMuted;

    private RoomServer() {
    }

    // ---- remote users and test set-up ----

    /** Clears all lives, users, gifts and the client's session. Observers registered on the client stay. */
    public synchronized void reset() {
        profiles.clear();
        rooms.clear();
        giftCatalogues.clear();
        language = "";
        clientUserId = null;
        clientRoomId = null;
        clientAudioMuted = false;
        TUIRoomEngine.clearSelfInfo();
    }

    /** Registers a user (or renames one). */
    public synchronized void addUser(String userId, String userName, String avatarUrl) {
        Profile profile = profile(userId);
        profile.name = nz(userName);
        profile.avatarUrl = nz(avatarUrl);
    }

    /** Adds a gift to the catalogue of a language ("" or null: the default catalogue). */
    public synchronized void addGift(String language, String categoryId, String categoryName,
                                     TUILiveGiftManager.GiftInfo gift) {
        List<TUILiveGiftManager.GiftCategory> catalogue = giftCatalogues.get(nz(language));
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            giftCatalogues.put(nz(language), catalogue);
        }
        TUILiveGiftManager.GiftCategory category = null;
        for (TUILiveGiftManager.GiftCategory existing : catalogue) {
            if (existing.categoryId.equals(categoryId)) {
                category = existing;
            }
        }
        if (category == null) {
            category = new TUILiveGiftManager.GiftCategory();
            category.categoryId = nz(categoryId);
            category.name = nz(categoryName);
            catalogue.add(category);
        }
        category.giftList.add(copy(gift));
    }

    /** Another user starts a live they own (the fields of info as the client's startLive takes them). */
    public synchronized TUILiveListManager.LiveInfo createLive(String ownerId, TUILiveListManager.LiveInfo info) {
        Reply reply = startLive(ownerId, info);
        check(reply);
        return (TUILiveListManager.LiveInfo) reply.value;
    }

    /** The owner ends the live: everyone still in it gets onRoomDismissed(BY_OWNER). */
    public synchronized void endLive(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new IllegalStateException("no live " + roomId);
        }
        destroy(room, TUIRoomDefine.RoomDismissedReason.BY_OWNER, room.info.ownerId);
    }

    /** Another user enters the live as audience. */
    public synchronized void joinLive(String roomId, String userId) {
        check(join(userId, roomId));
    }

    public synchronized void leaveLive(String roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            throw new IllegalStateException(userId + " is not in live " + roomId);
        }
        removeMember(room, userId);
    }

    /** Another user takes a seat (-1: the first free one); in APPLY_TO_TAKE mode a general user applies instead. */
    public synchronized void takeSeat(String roomId, String userId, int seatIndex) {
        Reply reply = takeSeat(userId, rooms.get(roomId), seatIndex, 0, null);
        check(reply);
    }

    public synchronized void leaveSeat(String roomId, String userId) {
        check(leaveSeat(userId, rooms.get(roomId)));
    }

    /** An owner or admin of the live sets a seat's locks (the seat, its occupant's microphone and camera). */
    public synchronized void lockSeat(String roomId, String operatorId, int seatIndex, boolean lockSeat,
                                      boolean lockAudio, boolean lockVideo) {
        TUIRoomDefine.SeatLockParams params = new TUIRoomDefine.SeatLockParams();
        params.lockSeat = lockSeat;
        params.lockAudio = lockAudio;
        params.lockVideo = lockVideo;
        check(lockSeat(operatorId, rooms.get(roomId), seatIndex, params));
    }

    /** An owner or admin of the live puts a user out of it (the user gets onKickedOutOfRoom(BY_ADMIN)). */
    public synchronized void kickOutOfRoom(String roomId, String operatorId, String userId) {
        check(kickOutOfRoom(operatorId, rooms.get(roomId), userId));
    }

    public synchronized void sendTextMessage(String roomId, String userId, String text) {
        TUIRoomDefine.RoomTextMessage message = new TUIRoomDefine.RoomTextMessage();
        message.textContent = text;
        check(sendTextMessage(userId, rooms.get(roomId), message));
    }

    public synchronized void sendGift(String roomId, String userId, String giftId, int count) {
        check(giftFrom(userId, roomId, giftId, count));
    }

    public synchronized void sendLike(String roomId, String userId, int count) {
        check(likesFrom(userId, roomId, count));
    }

    // ---- video: cameras on seats, the live's mixed stream, the hosts of connected lives ----

    /** The mixed streams the service publishes in each live (stream IDs, played like user IDs). */
    private final Map<Room, Set<String>> mixedStreams = new java.util.WeakHashMap<>();

    /** A user on a seat opens or closes their camera: the live hears of the video and of the seat. */
    public synchronized void setCameraOpened(String roomId, String userId, boolean opened) {
        Room room = rooms.get(roomId);
        Seat seat = room == null ? null : room.seatOf(userId);
        if (seat == null) {
            throw new IllegalStateException(userId + " is not on a seat of live " + roomId);
        }
        if (opened && seat.videoLocked) {
            throw new IllegalStateException("the camera of seat " + seat.index + " is locked");
        }
        DeviceStatus camera = opened ? DeviceStatus.OPENED : DeviceStatus.CLOSED_BY_SELF;
        if (seat.camera != camera) {
            seat.camera = camera;
            videoChanged(room, userId, opened, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
            seatsChanged(room, null, null);
        }
    }

    /** The service starts or stops publishing streamId, a mixed stream of the live (e.g. "live1_feedback_anna"). */
    public synchronized void publishMixedStream(String roomId, String streamId, boolean published) {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new IllegalStateException("no live " + roomId);
        }
        Set<String> streams = mixedStreams.computeIfAbsent(room, r -> new HashSet<>());
        if (published ? streams.add(streamId) : streams.remove(streamId)) {
            videoChanged(room, streamId, published, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        }
    }

    /**
     * Whether the client may play userId's stream: it is in a live, and there the user's camera is on
     * (on a seat of the live or of a live connected with it) or userId is a mixed stream of the live.
     */
    synchronized Reply checkRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        Room room = clientRoomId == null ? null : rooms.get(clientRoomId);
        if (room == null) {
            return notEntered();
        }
        if (streamType != TUIRoomDefine.VideoStreamType.SCREEN_STREAM) {
            Set<String> streams = mixedStreams.get(room);
            if (streams != null && streams.contains(userId)) {
                return Reply.ok(null);
            }
            List<String> lives = new ArrayList<>(LiveConnectionServer.getInstance().connectedLives(room.id()));
            lives.add(room.id());
            for (String roomId : lives) {
                Seat seat = rooms.containsKey(roomId) ? rooms.get(roomId).seatOf(userId) : null;
                if (seat != null && seat.camera == DeviceStatus.OPENED) {
                    return Reply.ok(null);
                }
            }
        }
        return Reply.error(Error.FAILED, userId + " sends no " + streamType + " in live " + room.id());
    }

    /** The live's connection with other lives changed: the client hears of its seats again. */
    synchronized void connectionChanged(String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room != null) {
            seatsChanged(room, null, null);
        }
    }

    /**
     * While the live is connected with others, they share its canvas side by side: its own seats
     * shrink into the first column, the seated host of each other live takes the next one.
     */
    private void addConnectedHosts(Room room, List<TUIRoomDefine.SeatFullInfo> list) {
        List<String> others = LiveConnectionServer.getInstance().connectedLives(room.id());
        int columns = others.size() + 1;
        int width = room.canvasWidth / columns;
        int height = room.canvasHeight / columns;
        int top = (room.canvasHeight - height) / 2;
        if (columns > 1) {
            for (TUIRoomDefine.SeatFullInfo info : list) {
                info.x /= columns;
                info.y = top + info.y / columns;
                info.width /= columns;
                info.height /= columns;
            }
        }
        for (int i = 0; i < others.size(); i++) {
            Room other = rooms.get(others.get(i));
            Seat seat = other == null ? null : other.seatOf(other.info.ownerId);
            if (seat != null) {
                TUIRoomDefine.SeatFullInfo info = seatInfo(other, seat);
                info.x = (i + 1) * width;
                info.y = top;
                info.width = width;
                info.height = height;
                info.zorder = 1;
                list.add(info);
            }
        }
    }

    /** The client entered the live: it hears of the video already there (after the answer to its entering). */
    private synchronized void announceVideo(Room room) {
        List<String> streams = new ArrayList<>();
        for (Seat seat : room.seats) {
            if (!seat.isFree() && seat.camera == DeviceStatus.OPENED && !seat.userId.equals(clientUserId)) {
                streams.add(seat.userId);
            }
        }
        streams.addAll(mixedStreams.getOrDefault(room, new HashSet<>()));
        for (String streamId : streams) {
            videoChanged(room, streamId, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        }
    }

    /** The seats in the older form of the seat-list event, with their locks. */
    private List<TUIRoomDefine.SeatInfo> legacySeats(List<TUIRoomDefine.SeatFullInfo> seats) {
        List<TUIRoomDefine.SeatInfo> list = new ArrayList<>();
        for (TUIRoomDefine.SeatFullInfo full : seats) {
            Room room = rooms.get(full.roomId);
            Seat seat = room == null ? null : seatAt(room, full.seatIndex);
            TUIRoomDefine.SeatInfo info = new TUIRoomDefine.SeatInfo();
            info.index = full.seatIndex;
            info.userId = full.userId;
            info.userName = full.userName;
            info.nameCard = full.userName;
            info.avatarUrl = full.userAvatar;
            info.roomId = full.roomId;
            info.isLocked = full.isSeatLocked;
            info.isVideoLocked = seat != null && seat.videoLocked;
            info.isAudioLocked = seat != null && seat.audioLocked;
            list.add(info);
        }
        return list;
    }

    // ---- state reads (not part of the service API) ----

    /** The language the client set for gifts ("" until set). */
    public synchronized String getLanguage() {
        return language;
    }

    // ---- requests from the client: session ----

    synchronized Reply login(String userId, String userSig) {
        if (isEmpty(userId) || isEmpty(userSig)) {
            return Reply.error(Error.INVALID_PARAMETER, "userId or userSig is empty");
        }
        if (clientUserId != null && !clientUserId.equals(userId)) {
            logout();
        }
        Profile profile = profile(userId);
        V2TIMUserFullInfo chatProfile = IMServer.getInstance().getUser(userId);
        if (chatProfile != null) {
            profile.name = nz(chatProfile.getNickName());
            profile.avatarUrl = nz(chatProfile.getFaceUrl());
        }
        clientUserId = userId;
        TUIRoomDefine.LoginUserInfo self = new TUIRoomDefine.LoginUserInfo();
        self.userId = userId;
        self.userName = profile.name;
        self.avatarUrl = profile.avatarUrl;
        return Reply.ok(self);
    }

    /** Ends the session; the client leaves the live it is in. */
    synchronized Reply logout() {
        Room room = clientRoom();
        if (room != null) {
            removeMember(room, clientUserId);
        }
        clientUserId = null;
        clientRoomId = null;
        clientAudioMuted = false;
        return Reply.ok(null);
    }

    // ---- requests from the client: lives ----

    public synchronized Reply fetchLiveList(String cursor, int count) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        int start;
        try {
            start = isEmpty(cursor) ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            return Reply.error(Error.INVALID_PARAMETER, "invalid cursor: " + cursor);
        }
        if (count <= 0 || start < 0) {
            return Reply.error(Error.INVALID_PARAMETER, "invalid cursor or count: " + cursor + ", " + count);
        }
        List<Room> listed = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.info.isPublicVisible) {
                listed.add(room);
            }
        }
        TUILiveListManager.LiveInfoListResult result = new TUILiveListManager.LiveInfoListResult();
        int end = Math.min(listed.size(), start + count);
        for (int i = start; i < end; i++) {
            result.liveInfoList.add(liveInfo(listed.get(i)));
        }
        result.cursor = end < listed.size() ? String.valueOf(end) : "";
        return Reply.ok(result);
    }

    public synchronized Reply getLiveInfo(String roomId) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        Room room = rooms.get(roomId);
        return room == null ? noRoom(roomId) : Reply.ok(liveInfo(room));
    }

    public synchronized Reply startLive(TUILiveListManager.LiveInfo info) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        if (clientRoomId != null) {
            return Reply.error(Error.ALREADY_IN_OTHER_ROOM, "already in live " + clientRoomId);
        }
        return startLive(clientUserId, info);
    }

    public synchronized Reply joinLive(String roomId) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        if (clientRoomId != null && !clientRoomId.equals(roomId)) {
            return Reply.error(Error.ALREADY_IN_OTHER_ROOM, "already in live " + clientRoomId);
        }
        return join(clientUserId, roomId);
    }

    public synchronized Reply leaveLive() {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        removeMember(room, clientUserId);
        return Reply.ok(null);
    }

    /** The owner ends the live; the answer is its final statistics. */
    public synchronized Reply stopLive() {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        if (!clientUserId.equals(room.info.ownerId)) {
            return Reply.error(Error.PERMISSION_DENIED, "only the owner can end the live");
        }
        TUILiveListManager.LiveStatisticsData statistics = statistics(room);
        destroy(room, TUIRoomDefine.RoomDismissedReason.BY_OWNER, clientUserId);
        return Reply.ok(statistics);
    }

    public synchronized Reply setLiveInfo(TUILiveListManager.LiveInfo info, List<LiveModifyFlag> flags) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        if (info == null || flags == null) {
            return Reply.error(Error.INVALID_PARAMETER, "liveInfo or flag list is null");
        }
        Room room = rooms.get(info.roomId);
        Reply denied = requireAdmin(clientUserId, room);
        if (denied != null) {
            return denied;
        }
        TUILiveListManager.LiveInfo target = room.info;
        for (LiveModifyFlag flag : flags) {
            switch (flag) {
                case NAME:
                    target.name = nz(info.name);
                    break;
                case NOTICE:
                    target.notice = nz(info.notice);
                    break;
                case DISABLE_MESSAGE:
                    target.isMessageDisableForAllUser = info.isMessageDisableForAllUser;
                    break;
                case PUBLISH:
                    target.isPublicVisible = info.isPublicVisible;
                    break;
                case TAKE_SEAT_MODE:
                    target.seatMode = info.seatMode;
                    break;
                case COVER_URL:
                    target.coverUrl = nz(info.coverUrl);
                    break;
                case BACKGROUND_URL:
                    target.backgroundUrl = nz(info.backgroundUrl);
                    break;
                case CATEGORY:
                    target.categoryList = info.categoryList == null ? new ArrayList<>() : new ArrayList<>(info.categoryList);
                    break;
                case ACTIVITY_STATUS:
                    target.activityStatus = info.activityStatus;
                    break;
                case SEAT_LAYOUT_TEMPLATE_ID:
                    target.seatLayoutTemplateId = info.seatLayoutTemplateId;
                    break;
            }
        }
        final TUILiveListManager.LiveInfo changed = liveInfo(room);
        final List<LiveModifyFlag> changedFlags = new ArrayList<>(flags);
        toClientLive(room, o -> o.onLiveInfoChanged(changed, changedFlags));
        if (flags.contains(LiveModifyFlag.DISABLE_MESSAGE)) {
            final boolean disabled = target.isMessageDisableForAllUser;
            toClient(room, o -> o.onSendMessageForAllUserDisableChanged(room.id(), disabled));
        }
        if (flags.contains(LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)) {
            seatsChanged(room, null, null);
        }
        return Reply.ok(null);
    }

    public synchronized Reply getLiveStatistics(String roomId) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        Room room = rooms.get(roomId);
        return room == null ? noRoom(roomId) : Reply.ok(statistics(room));
    }

    // ---- requests from the client: seats ----

    /** The seats of the client's live (empty when it is in none). */
    synchronized List<TUIRoomDefine.SeatFullInfo> querySeatList() {
        Room room = clientRoom();
        return room == null ? new ArrayList<>() : seatList(room);
    }

    /**
     * The client takes a seat or, as a general user in APPLY_TO_TAKE mode, applies for it. The
     * callback hears the outcome; the request returned is the one the answer refers to.
     */
    synchronized TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        Reply reply = clientUserId == null ? notLoggedIn()
                : takeSeat(clientUserId, clientRoom(), seatIndex, timeout, callback);
        return requestAnswer(reply, callback);
    }

    /** The client (owner or admin) invites a member onto a seat; the callback hears the invitee's answer. */
    synchronized TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout,
                                                           TUIRoomDefine.RequestCallback callback) {
        Room room = clientRoom();
        Reply reply = requireAdmin(clientUserId, room);
        if (reply == null) {
            Seat seat = seatIndex == -1 ? firstFreeSeat(room) : seatAt(room, seatIndex);
            if (!room.members.containsKey(userId)) {
                reply = Reply.error(Error.USER_NOT_EXIST, userId + " is not in the live");
            } else if (room.seatOf(userId) != null) {
                reply = Reply.error(Error.ALREADY_IN_SEAT, userId + " is already on a seat");
            } else if (seat == null) {
                reply = seatIndex == -1 ? Reply.error(Error.ALL_SEAT_OCCUPIED, "no free seat")
                        : Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex);
            } else {
                reply = Reply.ok(addRequest(room, RequestAction.REQUEST_REMOTE_USER_ON_SEAT, clientUserId, userId,
                        seat.index, timeout, callback));
            }
        }
        return requestAnswer(reply, callback);
    }

    /** The sender withdraws a pending request. */
    synchronized Reply cancelRequest(String requestId) {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        PendingRequest pending = room.requests.get(requestId);
        if (pending == null) {
            return Reply.error(Error.REQUEST_ID_INVALID, "no pending request " + requestId);
        }
        if (!pending.senderId.equals(clientUserId)) {
            return Reply.error(Error.PERMISSION_DENIED, "only the sender can cancel request " + requestId);
        }
        room.requests.remove(requestId);
        if (pending.callback != null) {
            post(() -> pending.callback.onCancelled(pending.requestId, receiverOf(room, pending)));
        }
        return Reply.ok(null);
    }

    /** A receiver answers a request: the owner or an admin an application, the invitee an invitation. */
    synchronized Reply responseRemoteRequest(String requestId, boolean agree) {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        PendingRequest pending = room.requests.get(requestId);
        if (pending == null) {
            return Reply.error(Error.REQUEST_ID_INVALID, "no pending request " + requestId);
        }
        if (!isReceiver(room, pending, clientUserId)) {
            return Reply.error(Error.PERMISSION_DENIED, "the request is not addressed to " + clientUserId);
        }
        if (agree) {
            String userId = pending.action == RequestAction.REQUEST_TO_TAKE_SEAT ? pending.senderId : pending.targetId;
            Reply seated = sit(room, pending.seatIndex, userId);
            if (!seated.isOk()) {
                return seated;
            }
        }
        room.requests.remove(requestId);
        final String responder = clientUserId;
        if (pending.callback != null) {
            post(() -> {
                if (agree) {
                    pending.callback.onAccepted(pending.requestId, responder);
                } else {
                    pending.callback.onRejected(pending.requestId, responder, "");
                }
            });
        }
        return Reply.ok(null);
    }

    /** The applications the client (owner or admin) may answer. */
    synchronized Reply getSeatApplicationList() {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        List<TUIRoomDefine.Request> list = new ArrayList<>();
        for (PendingRequest pending : room.requests.values()) {
            if (pending.action == RequestAction.REQUEST_TO_TAKE_SEAT && isReceiver(room, pending, clientUserId)) {
                list.add(receivedRequest(pending));
            }
        }
        return Reply.ok(list);
    }

    synchronized Reply leaveSeat() {
        return clientUserId == null ? notLoggedIn() : leaveSeat(clientUserId, clientRoom());
    }

    /** An owner or admin takes a user off their seat (seatIndex -1: wherever the user sits). */
    synchronized Reply kickUserOffSeatByAdmin(int seatIndex, String userId) {
        Room room = clientRoom();
        Reply denied = requireAdmin(clientUserId, room);
        if (denied != null) {
            return denied;
        }
        Seat seat = room.seatOf(userId);
        if (isEmpty(userId) || seat == null || (seatIndex != -1 && seat.index != seatIndex)) {
            return Reply.error(Error.USER_NOT_IN_SEAT, userId + " is not on seat " + seatIndex);
        }
        if (userId.equals(room.info.ownerId) && !clientUserId.equals(room.info.ownerId)) {
            return Reply.error(Error.PERMISSION_DENIED, "an admin cannot take the owner off a seat");
        }
        kickOffSeat(room, seat, clientUserId);
        return Reply.ok(null);
    }

    synchronized Reply lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams params) {
        return lockSeat(clientUserId, clientRoom(), seatIndex, params);
    }

    synchronized Reply moveToSeat(int seatIndex) {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        Seat from = room.seatOf(clientUserId);
        if (from == null) {
            return Reply.error(Error.USER_NOT_IN_SEAT, clientUserId + " is not on a seat");
        }
        Seat to = seatAt(room, seatIndex);
        Reply refused = to == null ? Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex)
                : to == from ? null
                : to.locked ? Reply.error(Error.SEAT_LOCKED, "seat " + seatIndex + " is locked")
                : !to.isFree() ? Reply.error(Error.SEAT_OCCUPIED, "seat " + seatIndex + " is taken") : null;
        if (refused != null) {
            return refused;
        }
        if (to != from) {
            moveOccupant(from, to);
            seatsChanged(room, null, null);
        }
        return Reply.ok(null);
    }

    /** An owner or admin moves a seated user to another seat; policy says what happens to its occupant. */
    synchronized Reply moveUserToSeatByAdmin(String userId, int seatIndex, TUIRoomDefine.MoveSeatPolicy policy) {
        Room room = clientRoom();
        Reply denied = requireAdmin(clientUserId, room);
        if (denied != null) {
            return denied;
        }
        Seat from = room.seatOf(nz(userId));
        if (isEmpty(userId) || from == null) {
            return Reply.error(Error.USER_NOT_IN_SEAT, userId + " is not on a seat");
        }
        Seat to = seatAt(room, seatIndex);
        if (to == null) {
            return Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex);
        }
        if (to == from) {
            return Reply.ok(null);
        }
        if (to.isFree()) {
            if (to.locked) {
                return Reply.error(Error.SEAT_LOCKED, "seat " + seatIndex + " is locked");
            }
            moveOccupant(from, to);
        } else if (policy == TUIRoomDefine.MoveSeatPolicy.SWAP_POSITION) {
            Seat held = new Seat(-1);
            moveOccupant(to, held);
            moveOccupant(from, to);
            moveOccupant(held, from);
        } else if (policy == TUIRoomDefine.MoveSeatPolicy.FORCE_REPLACE) {
            kickOffSeat(room, to, clientUserId);
            moveOccupant(from, to);
        } else {
            return Reply.error(Error.SEAT_OCCUPIED, "seat " + seatIndex + " is taken");
        }
        seatsChanged(room, null, null);
        return Reply.ok(null);
    }

    synchronized Reply muteLocalAudio() {
        clientAudioMuted = true;
        Room room = clientRoom();
        Seat seat = room == null ? null : room.seatOf(clientUserId);
        if (seat != null && seat.microphone == DeviceStatus.OPENED) {
            seat.microphone = DeviceStatus.CLOSED_BY_SELF;
            audioChanged(room, clientUserId, false, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
            seatsChanged(room, null, null);
        }
        return Reply.ok(null);
    }

    synchronized Reply unmuteLocalAudio() {
        Room room = clientRoom();
        Seat seat = room == null ? null : room.seatOf(clientUserId);
        if (seat != null && seat.microphone == DeviceStatus.CLOSED_BY_ADMIN) {
            return Reply.error(Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN, "the microphone was closed by an admin");
        }
        clientAudioMuted = false;
        if (seat != null && seat.microphone != DeviceStatus.OPENED) {
            seat.microphone = DeviceStatus.OPENED;
            audioChanged(room, clientUserId, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
            seatsChanged(room, null, null);
        }
        return Reply.ok(null);
    }

    // ---- requests from the client: members ----

    synchronized Reply getUserList() {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        TUIRoomDefine.UserListResult result = new TUIRoomDefine.UserListResult();
        for (String userId : room.members.keySet()) {
            result.userInfoList.add(userInfo(room, userId));
        }
        return Reply.ok(result);
    }

    synchronized Reply getBannedUserList() {
        Room room = clientRoom();
        if (room == null) {
            return notEntered();
        }
        TUIRoomDefine.UserListResult result = new TUIRoomDefine.UserListResult();
        for (Map.Entry<String, Member> entry : room.members.entrySet()) {
            if (entry.getValue().messageDisabled) {
                result.userInfoList.add(userInfo(room, entry.getKey()));
            }
        }
        return Reply.ok(result);
    }

    synchronized Reply kickRemoteUserOutOfRoom(String userId) {
        return kickOutOfRoom(clientUserId, clientRoom(), userId);
    }

    /** The owner makes a member an admin (MANAGER) or a general user again. */
    synchronized Reply changeUserRole(String userId, Role role) {
        Room room = clientRoom();
        if (room == null) {
            return clientUserId == null ? notLoggedIn() : notEntered();
        }
        if (!clientUserId.equals(room.info.ownerId)) {
            return Reply.error(Error.PERMISSION_DENIED, "only the owner can change roles");
        }
        Member member = room.members.get(nz(userId));
        if (member == null) {
            return Reply.error(Error.USER_NOT_EXIST, userId + " is not in the live");
        }
        if (role == null || role == Role.ROOM_OWNER || userId.equals(room.info.ownerId)) {
            return Reply.error(Error.INVALID_PARAMETER, "the owner's role cannot be given or changed");
        }
        member.role = role;
        return Reply.ok(null);
    }

    synchronized Reply disableSendingMessageByAdmin(String userId, boolean disable) {
        return disableSendingMessage(clientRoomId, clientUserId, userId, disable);
    }

    /** An owner or admin of a live or room bans or allows a member's messages; the client in it hears of it. */
    synchronized Reply disableSendingMessage(String roomId, String operatorId, String userId, boolean disable) {
        Room room = rooms.get(roomId);
        Reply denied = requireAdmin(operatorId, room);
        if (denied != null) {
            return denied;
        }
        Member member = room.members.get(nz(userId));
        if (member == null) {
            return Reply.error(Error.USER_NOT_EXIST, userId + " is not in the live");
        }
        member.messageDisabled = disable;
        toClient(room, o -> o.onSendMessageForUserDisableChanged(room.id(), userId, disable));
        return Reply.ok(null);
    }

    synchronized Reply setRoomMetadataByAdmin(Map<String, String> metadata) {
        Room room = clientRoom();
        Reply denied = requireAdmin(clientUserId, room);
        if (denied != null) {
            return denied;
        }
        if (metadata == null || metadata.isEmpty() || metadata.containsKey(null)) {
            return Reply.error(Error.INVALID_PARAMETER, "metadata is empty or has an empty key");
        }
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            final String key = entry.getKey();
            final String value = nz(entry.getValue());
            room.metadata.put(key, value);
            toClient(room, o -> o.onRoomMetadataChanged(key, value));
        }
        return Reply.ok(null);
    }

    /** The values of the given keys that are set (all of them for an empty list). */
    synchronized Reply getRoomMetadata(List<String> keys) {
        Room room = clientRoom();
        if (room == null) {
            return clientUserId == null ? notLoggedIn() : notEntered();
        }
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : room.metadata.entrySet()) {
            if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return Reply.ok(result);
    }

    // ---- requests from the client: messages, gifts, likes ----

    synchronized Reply sendTextMessage(TUIRoomDefine.RoomTextMessage message) {
        return clientUserId == null ? notLoggedIn() : sendTextMessage(clientUserId, clientRoom(), message);
    }

    synchronized Reply sendCustomMessage(TUIRoomDefine.RoomCustomMessage message) {
        Room room = clientRoom();
        Reply refused = clientUserId == null ? notLoggedIn() : checkCanSend(room, clientUserId);
        if (refused != null) {
            return refused;
        }
        final TUIRoomDefine.RoomCustomMessage sent = new TUIRoomDefine.RoomCustomMessage();
        sent.roomId = room.id();
        sent.sender = userInfo(room, clientUserId);
        sent.sequence = ++room.messageSequence;
        sent.timestampInSecond = System.currentTimeMillis() / 1000;
        sent.businessId = message == null ? "" : nz(message.businessId);
        sent.data = message == null ? "" : nz(message.data);
        room.messageCount++;
        toClient(room, o -> o.onReceiveCustomMessage(sent));
        statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT);
        return Reply.ok(sent);
    }

    public synchronized Reply getGiftList(String roomId) {
        if (clientUserId == null) {
            return notLoggedIn();
        }
        if (!rooms.containsKey(roomId)) {
            return noRoom(roomId);
        }
        List<TUILiveGiftManager.GiftCategory> catalogue = giftCatalogues.get(language);
        if (catalogue == null) {
            catalogue = giftCatalogues.get("");
        }
        List<TUILiveGiftManager.GiftCategory> result = new ArrayList<>();
        if (catalogue != null) {
            for (TUILiveGiftManager.GiftCategory category : catalogue) {
                TUILiveGiftManager.GiftCategory copy = new TUILiveGiftManager.GiftCategory();
                copy.categoryId = category.categoryId;
                copy.name = category.name;
                copy.desc = category.desc;
                copy.extensionInfo = new HashMap<>(category.extensionInfo);
                for (TUILiveGiftManager.GiftInfo gift : category.giftList) {
                    copy.giftList.add(copy(gift));
                }
                result.add(copy);
            }
        }
        return Reply.ok(result);
    }

    public synchronized Reply sendGift(String roomId, String giftId, int count) {
        return clientUserId == null ? notLoggedIn() : giftFrom(clientUserId, roomId, giftId, count);
    }

    public synchronized Reply sendLike(String roomId, int count) {
        return clientUserId == null ? notLoggedIn() : likesFrom(clientUserId, roomId, count);
    }

    // ---- requests from the client: experimental API ----

    synchronized void setLanguage(String language) {
        this.language = nz(language);
    }

    /** {"canvasWidth","canvasHeight","templateId"} of a live, or null for an unknown one. */
    synchronized String querySeatLayout(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return null;
        }
        try {
            JSONObject layout = new JSONObject();
            layout.put("canvasWidth", room.canvasWidth);
            layout.put("canvasHeight", room.canvasHeight);
            layout.put("templateId", room.info.seatLayoutTemplateId);
            return layout.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- the service's rules ----

    private Reply startLive(String ownerId, TUILiveListManager.LiveInfo request) {
        if (request == null || isEmpty(request.roomId)) {
            return Reply.error(Error.INVALID_PARAMETER, "roomId is empty");
        }
        if (rooms.containsKey(request.roomId)) {
            return Reply.error(Error.ROOM_ID_OCCUPIED, "live " + request.roomId + " already exists");
        }
        TUILiveListManager.LiveInfo info = copy(request);
        Profile owner = profile(ownerId);
        info.ownerId = ownerId;
        info.ownerName = owner.name;
        info.ownerAvatarUrl = owner.avatarUrl;
        info.createTime = System.currentTimeMillis();
        Room room = new Room(info);
        int seatCount = info.maxSeatCount > 0 ? info.maxSeatCount
                : info.seatLayoutTemplateId == 200 ? 4
                : info.seatLayoutTemplateId == 601 || info.seatLayoutTemplateId == 801 ? 7 : 9;
        info.maxSeatCount = seatCount;
        for (int i = 0; i < seatCount; i++) {
            room.seats.add(new Seat(i));
        }
        rooms.put(info.roomId, room);
        layOut(room);
        addMember(room, ownerId, Role.ROOM_OWNER);
        if (info.keepOwnerOnSeat) {
            sit(room, 0, ownerId);
        }
        return Reply.ok(liveInfo(room));
    }

    private Reply join(String userId, String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return noRoom(roomId);
        }
        if (!room.members.containsKey(userId)) {
            addMember(room, userId, userId.equals(room.info.ownerId) ? Role.ROOM_OWNER : Role.GENERAL_USER);
        }
        return Reply.ok(liveInfo(room));
    }

    private void addMember(Room room, String userId, Role role) {
        room.members.put(userId, new Member(role));
        if (userId.equals(clientUserId)) {
            clientRoomId = room.id();
            post(() -> announceVideo(room));
        }
        boolean newViewer = role != Role.ROOM_OWNER && room.viewers.add(userId);
        final TUIRoomDefine.UserInfo user = userInfo(room, userId);
        final int count = room.members.size();
        toClientExcept(room, userId, o -> o.onRemoteUserEnterRoom(room.id(), user));
        toClient(room, o -> o.onRoomUserCountChanged(room.id(), count));
        if (newViewer) {
            statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_VIEWERS);
        }
    }

    /** Takes the user off their seat and out of the live, dropping requests from or to them. */
    private void removeMember(Room room, String userId) {
        Seat seat = room.seatOf(userId);
        if (seat != null) {
            Seat left = new Seat(seat.index);
            moveOccupant(seat, left);
            stopPublishing(room, left, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
            seatsChanged(room, null, left);
        }
        room.requests.values().removeIf(r -> r.senderId.equals(userId) || r.targetId.equals(userId));
        final TUIRoomDefine.UserInfo user = userInfo(room, userId);
        room.members.remove(userId);
        final int count = room.members.size();
        toClientExcept(room, userId, o -> o.onRemoteUserLeaveRoom(room.id(), user));
        toClientExcept(room, userId, o -> o.onRoomUserCountChanged(room.id(), count));
        if (userId.equals(clientUserId)) {
            clientRoomId = null;
            engine().getTRTCCloud().exitRoom();
        }
    }

    /** Ends a live; members other than the one ending it get onRoomDismissed. */
    private void destroy(Room room, TUIRoomDefine.RoomDismissedReason reason, String endedBy) {
        rooms.remove(room.id());
        if (clientUserId != null && room.id().equals(clientRoomId)) {
            if (!clientUserId.equals(endedBy)) {
                engine().postToObservers(o -> o.onRoomDismissed(room.id(), reason));
            }
            clientRoomId = null;
            engine().getTRTCCloud().exitRoom();
        }
    }

    private Reply kickOutOfRoom(String operatorId, Room room, String userId) {
        Reply denied = requireAdmin(operatorId, room);
        if (denied != null) {
            return denied;
        }
        Member target = room.members.get(nz(userId));
        if (target == null) {
            return Reply.error(Error.USER_NOT_EXIST, userId + " is not in the live");
        }
        if (userId.equals(operatorId) || target.role == Role.ROOM_OWNER
                || (target.role == Role.MANAGER && !operatorId.equals(room.info.ownerId))) {
            return Reply.error(Error.PERMISSION_DENIED, operatorId + " cannot put " + userId + " out");
        }
        if (userId.equals(clientUserId)) {
            engine().postToObservers(o -> o.onKickedOutOfRoom(room.id(),
                    TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN, ""));
        }
        removeMember(room, userId);
        return Reply.ok(null);
    }

    private Reply takeSeat(String userId, Room room, int seatIndex, int timeout,
                           TUIRoomDefine.RequestCallback callback) {
        if (room == null || !room.members.containsKey(userId)) {
            return notEntered();
        }
        if (room.seatOf(userId) != null) {
            return Reply.error(Error.ALREADY_IN_SEAT, userId + " is already on a seat");
        }
        Seat seat = seatIndex == -1 ? firstFreeSeat(room) : seatAt(room, seatIndex);
        if (seat == null) {
            return seatIndex == -1 ? Reply.error(Error.ALL_SEAT_OCCUPIED, "no free seat")
                    : Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex);
        }
        if (room.info.seatMode == TUIRoomDefine.SeatMode.APPLY_TO_TAKE
                && room.members.get(userId).role == Role.GENERAL_USER) {
            if (seat.locked) {
                return Reply.error(Error.SEAT_LOCKED, "seat " + seat.index + " is locked");
            }
            return Reply.ok(addRequest(room, RequestAction.REQUEST_TO_TAKE_SEAT, userId, "", seat.index, timeout,
                    callback));
        }
        Reply seated = sit(room, seat.index, userId);
        if (!seated.isOk()) {
            return seated;
        }
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = nextRequestId();
        request.userId = userId;
        if (callback != null) {
            post(() -> callback.onAccepted(request.requestId, userId));
        }
        return Reply.ok(request);
    }

    private Reply leaveSeat(String userId, Room room) {
        if (room == null || !room.members.containsKey(userId)) {
            return notEntered();
        }
        Seat seat = room.seatOf(userId);
        if (seat == null) {
            return Reply.error(Error.USER_NOT_IN_SEAT, userId + " is not on a seat");
        }
        Seat left = new Seat(seat.index);
        moveOccupant(seat, left);
        stopPublishing(room, left, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        seatsChanged(room, null, left);
        return Reply.ok(null);
    }

    private Reply lockSeat(String operatorId, Room room, int seatIndex, TUIRoomDefine.SeatLockParams params) {
        Reply denied = requireAdmin(operatorId, room);
        if (denied != null) {
            return denied;
        }
        Seat seat = seatAt(room, seatIndex);
        if (seat == null || params == null) {
            return Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex);
        }
        seat.locked = params.lockSeat;
        seat.audioLocked = params.lockAudio;
        seat.videoLocked = params.lockVideo;
        if (!seat.isFree()) {
            DeviceStatus microphone = seat.audioLocked ? DeviceStatus.CLOSED_BY_ADMIN
                    : seat.microphone == DeviceStatus.CLOSED_BY_ADMIN ? DeviceStatus.CLOSED_BY_SELF : seat.microphone;
            if (seat.microphone == DeviceStatus.OPENED && microphone != DeviceStatus.OPENED) {
                audioChanged(room, seat.userId, false, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
            }
            seat.microphone = microphone;
            DeviceStatus camera = seat.videoLocked ? DeviceStatus.CLOSED_BY_ADMIN
                    : seat.camera == DeviceStatus.CLOSED_BY_ADMIN ? DeviceStatus.CLOSED_BY_SELF : seat.camera;
            if (seat.camera == DeviceStatus.OPENED && camera != DeviceStatus.OPENED) {
                videoChanged(room, seat.userId, false, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
            }
            seat.camera = camera;
        }
        seatsChanged(room, null, null);
        return Reply.ok(null);
    }

    /** Seats a member on a free, unlocked seat, with their devices as the seat's locks allow. */
    private Reply sit(Room room, int seatIndex, String userId) {
        Seat seat = seatAt(room, seatIndex);
        if (seat == null) {
            return Reply.error(Error.SEAT_INDEX_NOT_EXIST, "no seat " + seatIndex);
        }
        if (seat.locked) {
            return Reply.error(Error.SEAT_LOCKED, "seat " + seatIndex + " is locked");
        }
        if (!seat.isFree()) {
            return Reply.error(Error.SEAT_OCCUPIED, "seat " + seatIndex + " is taken");
        }
        if (room.seatOf(userId) != null) {
            return Reply.error(Error.ALREADY_IN_SEAT, userId + " is already on a seat");
        }
        boolean client = userId.equals(clientUserId);
        seat.userId = userId;
        seat.microphone = seat.audioLocked ? DeviceStatus.CLOSED_BY_ADMIN
                : client && !clientAudioMuted && engine().isMicrophoneOpened() ? DeviceStatus.OPENED
                : DeviceStatus.CLOSED_BY_SELF;
        seat.camera = seat.videoLocked ? DeviceStatus.CLOSED_BY_ADMIN
                : client && engine().isCameraOpened() ? DeviceStatus.OPENED : DeviceStatus.CLOSED_BY_SELF;
        seatsChanged(room, seat, null);
        return Reply.ok(null);
    }

    private void kickOffSeat(Room room, Seat seat, String operatorId) {
        String userId = seat.userId;
        Seat left = new Seat(seat.index);
        moveOccupant(seat, left);
        if (userId.equals(clientUserId)) {
            final TUIRoomDefine.UserInfo operator = userInfo(room, operatorId);
            toClient(room, o -> o.onKickedOffSeat(left.index, operator, ""));
        }
        stopPublishing(room, left, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
        seatsChanged(room, null, left);
    }

    /** The user who left the seat publishes nothing: the live hears that their open camera and microphone stopped. */
    private void stopPublishing(Room room, Seat left, TUIRoomDefine.ChangeReason reason) {
        if (left.camera == DeviceStatus.OPENED) {
            videoChanged(room, left.userId, false, reason);
        }
        if (left.microphone == DeviceStatus.OPENED) {
            audioChanged(room, left.userId, false, reason);
        }
    }

    private static void moveOccupant(Seat from, Seat to) {
        to.userId = from.userId;
        to.microphone = from.microphone;
        to.camera = from.camera;
        from.userId = "";
        from.microphone = DeviceStatus.CLOSED_BY_SELF;
        from.camera = DeviceStatus.CLOSED_BY_SELF;
    }

    private Reply sendTextMessage(String userId, Room room, TUIRoomDefine.RoomTextMessage message) {
        Reply refused = checkCanSend(room, userId);
        if (refused != null) {
            return refused;
        }
        final TUIRoomDefine.RoomTextMessage sent = new TUIRoomDefine.RoomTextMessage();
        sent.roomId = room.id();
        sent.sender = userInfo(room, userId);
        sent.sequence = ++room.messageSequence;
        sent.timestampInSecond = System.currentTimeMillis() / 1000;
        sent.textContent = message == null ? "" : nz(message.textContent);
        if (message != null && message.extensionInfo != null) {
            sent.extensionInfo = new HashMap<>(message.extensionInfo);
        }
        room.messageCount++;
        toClient(room, o -> o.onReceiveTextMessage(sent));
        statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT);
        return Reply.ok(sent);
    }

    private Reply checkCanSend(Room room, String userId) {
        Member member = room == null ? null : room.members.get(userId);
        if (member == null) {
            return notEntered();
        }
        if (member.messageDisabled) {
            return Reply.error(Error.SEND_MESSAGE_DISABLED_FOR_CURRENT, userId + " may not send messages");
        }
        if (room.info.isMessageDisableForAllUser && member.role == Role.GENERAL_USER) {
            return Reply.error(Error.SEND_MESSAGE_DISABLED_FOR_ALL, "messages are disabled in this live");
        }
        return null;
    }

    private Reply giftFrom(String userId, String roomId, String giftId, int count) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return room == null ? noRoom(roomId) : notEntered();
        }
        if (count <= 0) {
            return Reply.error(Error.INVALID_PARAMETER, "count must be positive: " + count);
        }
        TUILiveGiftManager.GiftInfo gift = findGift(giftId);
        if (gift == null) {
            return Reply.error(Error.GIFT_NOT_EXIST, "no gift " + giftId);
        }
        room.giftsSent += count;
        room.giftCoins += gift.coins * count;
        room.giftSenders.add(userId);
        final TUIRoomDefine.UserInfo sender = userInfo(room, userId);
        toClientGift(room, o -> o.onReceiveGiftMessage(roomId, copy(gift), count, sender));
        statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT, LiveStatisticsModifyFlag.TOTAL_GIFT_COINS,
                LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS);
        return Reply.ok(null);
    }

    private Reply likesFrom(String userId, String roomId, int count) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return room == null ? noRoom(roomId) : notEntered();
        }
        if (count <= 0) {
            return Reply.error(Error.INVALID_PARAMETER, "count must be positive: " + count);
        }
        room.likes += count;
        final long total = room.likes;
        final TUIRoomDefine.UserInfo sender = userInfo(room, userId);
        toClientGift(room, o -> o.onReceiveLikesMessage(roomId, total, sender));
        statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED);
        return Reply.ok(null);
    }

    private TUILiveGiftManager.GiftInfo findGift(String giftId) {
        for (List<TUILiveGiftManager.GiftCategory> catalogue : giftCatalogues.values()) {
            for (TUILiveGiftManager.GiftCategory category : catalogue) {
                for (TUILiveGiftManager.GiftInfo gift : category.giftList) {
                    if (gift.giftId.equals(giftId)) {
                        return gift;
                    }
                }
            }
        }
        return null;
    }

    // ---- seat requests ----

    private TUIRoomDefine.Request addRequest(Room room, RequestAction action, String senderId, String targetId,
                                             int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        final PendingRequest pending = new PendingRequest(nextRequestId(), action, senderId, targetId, seatIndex,
                callback);
        room.requests.put(pending.requestId, pending);
        if (clientUserId != null && isReceiver(room, pending, clientUserId)) {
            final TUIRoomDefine.Request received = receivedRequest(pending);
            toClient(room, o -> o.onRequestReceived(received));
        }
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timeOut(room, pending), timeout * 1000L);
        }
        TUIRoomDefine.Request request = receivedRequest(pending);
        if (action == RequestAction.REQUEST_REMOTE_USER_ON_SEAT) {
            fillUser(request, targetId);
        }
        return request;
    }

    /** A request nobody answered in time: the sender hears onTimeout, a receiving client onRequestCancelled. */
    private synchronized void timeOut(Room room, PendingRequest pending) {
        if (room.requests.remove(pending.requestId) == null) {
            return;
        }
        if (pending.callback != null) {
            post(() -> pending.callback.onTimeout(pending.requestId, receiverOf(room, pending)));
        }
        if (clientUserId != null && isReceiver(room, pending, clientUserId)) {
            final TUIRoomDefine.Request received = receivedRequest(pending);
            final TUIRoomDefine.UserInfo sender = userInfo(room, pending.senderId);
            toClient(room, o -> o.onRequestCancelled(received, sender));
        }
    }

    private static boolean isReceiver(Room room, PendingRequest pending, String userId) {
        if (pending.action == RequestAction.REQUEST_REMOTE_USER_ON_SEAT) {
            return pending.targetId.equals(userId);
        }
        Member member = room.members.get(userId);
        return member != null && member.role != Role.GENERAL_USER && !pending.senderId.equals(userId);
    }

    private static String receiverOf(Room room, PendingRequest pending) {
        return pending.action == RequestAction.REQUEST_REMOTE_USER_ON_SEAT ? pending.targetId : room.info.ownerId;
    }

    /** The request as its receivers see it: userId is the sender. */
    private TUIRoomDefine.Request receivedRequest(PendingRequest pending) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = pending.requestId;
        request.requestAction = pending.action;
        fillUser(request, pending.senderId);
        return request;
    }

    private void fillUser(TUIRoomDefine.Request request, String userId) {
        Profile profile = profile(userId);
        request.userId = userId;
        request.userName = profile.name;
        request.avatarUrl = profile.avatarUrl;
    }

    private static TUIRoomDefine.Request requestAnswer(Reply reply, TUIRoomDefine.RequestCallback callback) {
        if (reply.isOk()) {
            return (TUIRoomDefine.Request) reply.value;
        }
        if (callback != null) {
            post(() -> callback.onError("", "", reply.error, reply.message));
        }
        return new TUIRoomDefine.Request();
    }

    private String nextRequestId() {
        return "request-" + (++requestCounter);
    }

    // ---- seats and layout ----

    private static Seat seatAt(Room room, int index) {
        return index >= 0 && index < room.seats.size() ? room.seats.get(index) : null;
    }

    private static Seat firstFreeSeat(Room room) {
        for (Seat seat : room.seats) {
            if (seat.isFree() && !seat.locked) {
                return seat;
            }
        }
        return null;
    }

    /**
     * Regions on the canvas: audio templates (50, 70) have none; the dynamic video templates
     * (600-603) show a lone occupant over the whole canvas; otherwise the seats share an even grid.
     */
    private static void layOut(Room room) {
        int template = room.info.seatLayoutTemplateId;
        boolean audio = template == 50 || template == 70;
        boolean landscape = template == 200 || template == 201;
        room.canvasWidth = audio ? 0 : landscape ? 1280 : 720;
        room.canvasHeight = audio ? 0 : landscape ? 720 : 1280;
        int occupied = 0;
        for (Seat seat : room.seats) {
            occupied += seat.isFree() ? 0 : 1;
        }
        boolean alone = template >= 600 && template <= 603 && occupied <= 1;
        int columns = (int) Math.ceil(Math.sqrt(room.seats.size()));
        int rows = (room.seats.size() + columns - 1) / Math.max(columns, 1);
        for (Seat seat : room.seats) {
            boolean full = alone && !seat.isFree();
            boolean hidden = audio || (alone && !full);
            seat.x = hidden || full ? 0 : (seat.index % columns) * (room.canvasWidth / columns);
            seat.y = hidden || full ? 0 : (seat.index / columns) * (room.canvasHeight / rows);
            seat.width = hidden ? 0 : full ? room.canvasWidth : room.canvasWidth / columns;
            seat.height = hidden ? 0 : full ? room.canvasHeight : room.canvasHeight / rows;
            seat.zorder = full || hidden ? 0 : 1;
        }
    }

    private List<TUIRoomDefine.SeatFullInfo> seatList(Room room) {
        List<TUIRoomDefine.SeatFullInfo> list = new ArrayList<>();
        for (Seat seat : room.seats) {
            list.add(seatInfo(room, seat));
        }
        addConnectedHosts(room, list);
        return list;
    }

    private TUIRoomDefine.SeatFullInfo seatInfo(Room room, Seat seat) {
        TUIRoomDefine.SeatFullInfo info = new TUIRoomDefine.SeatFullInfo();
        info.roomId = room.id();
        info.seatIndex = seat.index;
        info.isSeatLocked = seat.locked;
        info.userId = seat.userId;
        if (!seat.isFree()) {
            Profile profile = profile(seat.userId);
            info.userName = profile.name;
            info.userAvatar = profile.avatarUrl;
        }
        info.userMicrophoneStatus = seat.microphone;
        info.userCameraStatus = seat.camera;
        info.x = seat.x;
        info.y = seat.y;
        info.width = seat.width;
        info.height = seat.height;
        info.zorder = seat.zorder;
        return info;
    }

    /** Lays the seats out again and tells the client the new list, with the seat taken and the one left. */
    private void seatsChanged(Room room, Seat seated, Seat left) {
        layOut(room);
        final List<TUIRoomDefine.SeatFullInfo> all = seatList(room);
        final List<TUIRoomDefine.SeatFullInfo> seatedList = new ArrayList<>();
        final List<TUIRoomDefine.SeatFullInfo> leftList = new ArrayList<>();
        if (seated != null) {
            seatedList.add(seatInfo(room, seated));
        }
        if (left != null) {
            leftList.add(seatInfo(room, left));
        }
        toClient(room, o -> o.onSeatListChanged(room.id(), all, seatedList, leftList));
        final List<TUIRoomDefine.SeatInfo> legacyAll = legacySeats(all);
        final List<TUIRoomDefine.SeatInfo> legacySeated = legacySeats(seatedList);
        final List<TUIRoomDefine.SeatInfo> legacyLeft = legacySeats(leftList);
        toClient(room, o -> o.onSeatListChanged(legacyAll, legacySeated, legacyLeft));
    }

    private void audioChanged(Room room, String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
        toClient(room, o -> o.onUserAudioStateChanged(userId, hasAudio, reason));
    }

    /** A user's (or mixed stream's) camera stream starts or stops. */
    private void videoChanged(Room room, String userId, boolean hasVideo, TUIRoomDefine.ChangeReason reason) {
        toClient(room, o -> o.onUserVideoStateChanged(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM,
                hasVideo, reason));
    }

    // ---- statistics ----

    private static TUILiveListManager.LiveStatisticsData statistics(Room room) {
        TUILiveListManager.LiveStatisticsData data = new TUILiveListManager.LiveStatisticsData();
        data.liveDuration = Math.max(0, System.currentTimeMillis() - room.info.createTime);
        data.totalViewers = room.viewers.size();
        data.totalGiftsSent = room.giftsSent;
        data.totalUniqueGiftSenders = room.giftSenders.size();
        data.totalGiftCoins = (int) room.giftCoins;
        data.totalLikesReceived = (int) room.likes;
        data.totalMessageCount = room.messageCount;
        return data;
    }

    private void statisticsChanged(Room room, LiveStatisticsModifyFlag... flags) {
        final TUILiveListManager.LiveStatisticsData data = statistics(room);
        final List<LiveStatisticsModifyFlag> flagList = new ArrayList<>(Arrays.asList(flags));
        toClientLive(room, o -> o.onLiveStatisticsChanged(room.id(), data, flagList));
    }

    // ---- members and profiles ----

    private Reply requireAdmin(String userId, Room room) {
        if (userId == null) {
            return notLoggedIn();
        }
        if (room == null || !room.members.containsKey(userId)) {
            return notEntered();
        }
        if (room.members.get(userId).role == Role.GENERAL_USER) {
            return Reply.error(Error.PERMISSION_DENIED, "only the owner or an admin may do this");
        }
        return null;
    }

    private TUIRoomDefine.UserInfo userInfo(Room room, String userId) {
        TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
        Profile profile = profile(userId);
        Member member = room.members.get(userId);
        info.userId = userId;
        info.userName = profile.name;
        info.avatarUrl = profile.avatarUrl;
        info.userRole = member != null ? member.role
                : userId.equals(room.info.ownerId) ? Role.ROOM_OWNER : Role.GENERAL_USER;
        return info;
    }

    private Profile profile(String userId) {
        Profile profile = profiles.get(userId);
        if (profile == null) {
            profile = new Profile();
            profiles.put(userId, profile);
        }
        return profile;
    }

    private Room clientRoom() {
        return clientRoomId == null ? null : rooms.get(clientRoomId);
    }

    private TUILiveListManager.LiveInfo liveInfo(Room room) {
        TUILiveListManager.LiveInfo info = copy(room.info);
        info.viewCount = room.viewers.size();
        return info;
    }

    private static TUILiveListManager.LiveInfo copy(TUILiveListManager.LiveInfo source) {
        TUILiveListManager.LiveInfo info = new TUILiveListManager.LiveInfo();
        info.roomId = nz(source.roomId);
        info.name = nz(source.name);
        info.notice = nz(source.notice);
        info.isMessageDisableForAllUser = source.isMessageDisableForAllUser;
        info.isPublicVisible = source.isPublicVisible;
        info.isSeatEnabled = source.isSeatEnabled;
        info.keepOwnerOnSeat = source.keepOwnerOnSeat;
        info.maxSeatCount = source.maxSeatCount;
        info.seatMode = source.seatMode == null ? TUIRoomDefine.SeatMode.FREE_TO_TAKE : source.seatMode;
        info.seatLayoutTemplateId = source.seatLayoutTemplateId;
        info.coverUrl = nz(source.coverUrl);
        info.backgroundUrl = nz(source.backgroundUrl);
        info.categoryList = source.categoryList == null ? new ArrayList<>() : new ArrayList<>(source.categoryList);
        info.activityStatus = source.activityStatus;
        info.ownerId = nz(source.ownerId);
        info.ownerName = nz(source.ownerName);
        info.ownerAvatarUrl = nz(source.ownerAvatarUrl);
        info.createTime = source.createTime;
        info.viewCount = source.viewCount;
        TUIRoomDefine.RoomInfo roomInfo = info.roomInfo;
        roomInfo.roomId = info.roomId;
        roomInfo.ownerId = info.ownerId;
        roomInfo.ownerName = info.ownerName;
        roomInfo.ownerAvatarUrl = info.ownerAvatarUrl;
        roomInfo.name = info.name;
        roomInfo.isMessageDisableForAllUser = info.isMessageDisableForAllUser;
        roomInfo.isSeatEnabled = info.isSeatEnabled;
        roomInfo.keepOwnerOnSeat = info.keepOwnerOnSeat;
        roomInfo.maxSeatCount = info.maxSeatCount;
        roomInfo.seatMode = info.seatMode;
        roomInfo.createTime = info.createTime;
        return info;
    }

    private static TUILiveGiftManager.GiftInfo copy(TUILiveGiftManager.GiftInfo source) {
        TUILiveGiftManager.GiftInfo gift = new TUILiveGiftManager.GiftInfo();
        gift.giftId = nz(source.giftId);
        gift.name = nz(source.name);
        gift.desc = nz(source.desc);
        gift.iconUrl = nz(source.iconUrl);
        gift.resourceUrl = nz(source.resourceUrl);
        gift.level = source.level;
        gift.coins = source.coins;
        gift.extensionInfo = source.extensionInfo == null ? new HashMap<>() : new HashMap<>(source.extensionInfo);
        return gift;
    }

    // ---- delivery to the client ----

    private static TUIRoomEngine engine() {
        return TUIRoomEngine.sharedInstance();
    }

    private boolean clientIn(Room room) {
        return clientUserId != null && room.id().equals(clientRoomId);
    }

    private void toClient(Room room, Consumer<TUIRoomObserver> event) {
        if (clientIn(room)) {
            engine().postToObservers(event);
        }
    }

    private void toClientExcept(Room room, String userId, Consumer<TUIRoomObserver> event) {
        if (!userId.equals(clientUserId)) {
            toClient(room, event);
        }
    }

    private void toClientLive(Room room, Consumer<TUILiveListManager.Observer> event) {
        if (clientIn(room)) {
            ((TUILiveListManager) engine().getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER)).post(event);
        }
    }

    private void toClientGift(Room room, Consumer<TUILiveGiftManager.Observer> event) {
        if (clientIn(room)) {
            ((TUILiveGiftManager) engine().getExtension(TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER)).post(event);
        }
    }

    /** Runs on the main looper (a new Handler each time: the main looper can be replaced between Robolectric tests). */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts a reply to the main looper: success with its value, or failure with its error and message. */
    @SuppressWarnings("unchecked")
    public static <T> void answer(Reply reply, Consumer<T> success, BiConsumer<Error, String> failure) {
        post(() -> {
            if (reply.isOk()) {
                success.accept((T) reply.value);
            } else {
                failure.accept(reply.error, reply.message);
            }
        });
    }

    // ---- helpers ----

    private static void check(Reply reply) {
        if (!reply.isOk()) {
            throw new IllegalStateException(reply.error + ": " + reply.message);
        }
    }

    private static Reply notLoggedIn() {
        return Reply.error(Error.USER_NOT_LOGGED_IN, "the room engine is not logged in");
    }

    private static Reply notEntered() {
        return Reply.error(Error.USER_NOT_ENTERED, "not in the live");
    }

    private static Reply noRoom(String roomId) {
        return Reply.error(Error.ROOM_ID_NOT_EXIST, "no live " + roomId);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    // ---- co-guest requests from other users, and what LiveConnectionServer reads ([live-connect]) ----

    /** An owner or admin of the live invites a member onto a seat (-1: the first free one); timeout in seconds (0: none). */
    public synchronized void inviteToSeat(String roomId, String adminId, String userId, int seatIndex, int timeout) {
        Room room = rooms.get(roomId);
        Reply denied = requireAdmin(adminId, room);
        if (denied != null) {
            check(denied);
        }
        Seat seat = seatIndex == -1 ? firstFreeSeat(room) : seatAt(room, seatIndex);
        if (!room.members.containsKey(userId) || room.seatOf(userId) != null || seat == null) {
            throw new IllegalStateException(userId + " cannot be invited to seat " + seatIndex);
        }
        addRequest(room, RequestAction.REQUEST_REMOTE_USER_ON_SEAT, adminId, userId, seat.index, timeout, null);
    }

    /** The sender withdraws their pending seat request: a user their application, an admin their invitation. */
    public synchronized void cancelSeatRequest(String roomId, String senderId) {
        Room room = rooms.get(roomId);
        PendingRequest pending = room == null ? null : pendingFrom(room, senderId, null);
        if (pending == null) {
            throw new IllegalStateException("no pending request from " + senderId + " in live " + roomId);
        }
        room.requests.remove(pending.requestId);
        if (clientUserId != null && isReceiver(room, pending, clientUserId)) {
            final TUIRoomDefine.Request received = receivedRequest(pending);
            final TUIRoomDefine.UserInfo sender = userInfo(room, senderId);
            toClient(room, o -> o.onRequestCancelled(received, sender));
        }
    }

    /**
     * A user answers the pending request senderId sent them: an owner or admin an application, an
     * invitee an invitation. Accepting seats the applicant or invitee; the sender's callback hears
     * the answer, and a client that could have answered the application hears onRequestProcessed.
     */
    public synchronized void answerSeatRequest(String roomId, String responderId, String senderId, boolean agree) {
        Room room = rooms.get(roomId);
        PendingRequest pending = room == null ? null : pendingFrom(room, senderId, responderId);
        if (pending == null) {
            throw new IllegalStateException("no request from " + senderId + " to " + responderId + " in live " + roomId);
        }
        if (agree) {
            String userId = pending.action == RequestAction.REQUEST_TO_TAKE_SEAT ? pending.senderId : pending.targetId;
            check(sit(room, pending.seatIndex, userId));
        }
        room.requests.remove(pending.requestId);
        if (pending.callback != null) {
            post(() -> {
                if (agree) {
                    pending.callback.onAccepted(pending.requestId, responderId);
                } else {
                    pending.callback.onRejected(pending.requestId, responderId, "");
                }
            });
        }
        if (clientUserId != null && !clientUserId.equals(responderId) && isReceiver(room, pending, clientUserId)) {
            final TUIRoomDefine.Request processed = receivedRequest(pending);
            final TUIRoomDefine.UserInfo responder = userInfo(room, responderId);
            toClient(room, o -> o.onRequestProcessed(processed, responder));
        }
    }

    /** The first pending request sent by senderId (and receivable by receiverId, unless null). */
    private static PendingRequest pendingFrom(Room room, String senderId, String receiverId) {
        for (PendingRequest pending : room.requests.values()) {
            if (pending.senderId.equals(senderId) && (receiverId == null || isReceiver(room, pending, receiverId))) {
                return pending;
            }
        }
        return null;
    }

    /** The user the client is logged in as, or null. */
    public synchronized String getClientUserId() {
        return clientUserId;
    }

    /** The live the client is in, or null. */
    public synchronized String getClientRoomId() {
        return clientRoomId;
    }

    /** The owner of a live, or null when there is no such live. */
    public synchronized String getLiveOwner(String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        return room == null ? null : room.info.ownerId;
    }

    /** A user's ID, name and avatar. */
    public synchronized TUIRoomDefine.UserInfo getProfile(String userId) {
        TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
        info.userId = nz(userId);
        info.userName = profile(info.userId).name;
        info.avatarUrl = profile(info.userId).avatarUrl;
        return info;
    }

    // ---- conference rooms (the rest of their state is ConferenceServer's) ----

    synchronized String clientUserId() {
        return clientUserId;
    }

    synchronized String clientRoomId() {
        return clientRoomId;
    }

    /** A member of a live or room with their role and message ban, or null when userId is not in it. */
    synchronized TUIRoomDefine.UserInfo memberInfo(String roomId, String userId) {
        Room room = rooms.get(roomId);
        Member member = room == null ? null : room.members.get(userId);
        if (member == null) {
            return null;
        }
        TUIRoomDefine.UserInfo info = userInfo(room, userId);
        info.isMessageDisabled = member.messageDisabled;
        return info;
    }

    /** A user's name and avatar. */
    synchronized TUIRoomDefine.UserInfo profileInfo(String userId) {
        TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
        Profile profile = profile(nz(userId));
        info.userId = nz(userId);
        info.userName = profile.name;
        info.avatarUrl = profile.avatarUrl;
        return info;
    }

    /** The members of a live or room in the order they came in (none for an unknown one). */
    synchronized List<String> memberIds(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.members.keySet());
    }

    /** The client, owner of its room, hands it to another member and becomes a general user. */
    synchronized Reply transferOwner(String userId) {
        Room room = clientRoom();
        if (room == null) {
            return clientUserId == null ? notLoggedIn() : notEntered();
        }
        if (!clientUserId.equals(room.info.ownerId)) {
            return Reply.error(Error.PERMISSION_DENIED, "only the owner can hand the room over");
        }
        Member member = room.members.get(nz(userId));
        if (member == null || userId.equals(clientUserId)) {
            return Reply.error(Error.USER_NOT_EXIST, userId + " is not another member of the room");
        }
        member.role = Role.ROOM_OWNER;
        room.members.get(clientUserId).role = Role.GENERAL_USER;
        Profile owner = profile(userId);
        room.info.ownerId = userId;
        room.info.ownerName = owner.name;
        room.info.ownerAvatarUrl = owner.avatarUrl;
        return Reply.ok(null);
    }
}
