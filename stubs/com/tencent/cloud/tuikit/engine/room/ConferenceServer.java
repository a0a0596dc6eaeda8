// Stand-in for the room engine's service side of conference rooms (no vendor class): an in-memory server holding scheduled and running conferences (schedule, password, type, devices disabled for all, each member's place, name card, metadata and devices), room calls and device requests, on the rooms of RoomServer.
package com.tencent.cloud.tuikit.engine.room;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.Invitation;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.InvitationCode;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.InvitationStatus;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.RejectedReason;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceInfo;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceStatus;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.room.RoomServer.Reply;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RequestAction;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Role;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Conference rooms of the stand-in service. A running conference is a room of {@link RoomServer},
 * which keeps its owner, its members with their roles and message bans (and the ban on messages for
 * all) and the client's session; this class keeps what only conferences have: the schedule (name,
 * times, attendees), the password, the type (1 standard: everyone is a participant; 2 webinar: the
 * others come in as audience), the devices disabled for all, each member's place, name card,
 * metadata and devices, room calls and device requests.
 *
 * The client reaches it through the room engine's JSON API ({@link #call}), its device-request
 * methods and the conference list and invitation managers; other users act through the public
 * methods under "remote users" (they throw IllegalStateException when the service refuses). It
 * checks what a service checks and answers with a {@link Reply}. Events reach the client on the
 * main looper: JSON events ({@code TUIRoomObserver.on}) for the room it is in, request events for
 * device requests addressed to it, and the managers' observer events for the conferences it owns
 * or attends and the calls it makes or receives. JSON answers and events carry the field names of
 * the library's models (RoomInfo, RoomUser, RoomParticipant) with enums as their int values.
 */
public final class ConferenceServer {

    private static final int STANDARD = 1;
    private static final int WEBINAR = 2;
    /** The changeMode of the participant and audience list events (the library's ListChangeMode). */
    private static final int ADD = 2;
    private static final int REMOVE = 3;
    private static final int REPLACE = 4;
    /** Page size of the JSON API's user lists. */
    private static final int PAGE = 100;
    private static final int FLAG_ROOM_NAME = 1 << 3;
    private static final int FLAG_PASSWORD = 1 << 13;

    /** A member's state in a running conference. */
    private static final class Attendee {
        boolean participant;
        String nameCard = "";
        final Map<String, String> metaData = new LinkedHashMap<>();
        boolean microphone;
        boolean camera;
        boolean screen;
    }

    /** A call of a user into a room; it leaves the list when answered yes or when the callee comes in. */
    private static final class Call {
        final String callerId;
        final String calleeId;
        InvitationStatus status = InvitationStatus.PENDING;

        Call(String callerId, String calleeId) {
            this.callerId = callerId;
            this.calleeId = calleeId;
        }
    }

    /** A device request: an invitation to receiverId, or (receiverId "") an application to the admins. */
    private static final class DeviceRequest {
        final String requestId;
        final String roomId;
        final RequestAction action;
        final String senderId;
        final String receiverId;
        final MediaDevice device;
        final long timestamp = System.currentTimeMillis();
        /** The client's callback when the client sent the request, else null. */
        final TUIRoomDefine.RequestCallback callback;

        DeviceRequest(String requestId, String roomId, RequestAction action, String senderId, String receiverId,
                      MediaDevice device, TUIRoomDefine.RequestCallback callback) {
            this.requestId = requestId;
            this.roomId = roomId;
            this.action = action;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.device = device;
            this.callback = callback;
        }
    }

    private static final class Conference {
        final String roomId;
        String ownerId;
        String name = "";
        String password = "";
        int roomType = STANDARD;
        boolean running;
        long createTime;
        long startTime;
        long endTime;
        int reminder;
        final Set<String> attendeeIds = new LinkedHashSet<>();
        boolean microphoneDisabled;
        boolean cameraDisabled;
        boolean screenDisabled;
        /** The members' state by user id; RoomServer says who is a member. */
        final Map<String, Attendee> members = new HashMap<>();
        /** Calls by callee. */
        final Map<String, Call> calls = new LinkedHashMap<>();

        Conference(String roomId, String ownerId) {
            this.roomId = roomId;
            this.ownerId = ownerId;
        }
    }

    private static final ConferenceServer INSTANCE = new ConferenceServer();

    public static ConferenceServer getInstance() {
        return INSTANCE;
    }

    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<String, DeviceRequest> requests = new LinkedHashMap<>();
    private long requestCounter;

    private ConferenceServer() {
    }

    // ---- remote users and test set-up ----

    /** Clears all conferences, calls and device requests, and RoomServer (see its reset). */
    public synchronized void reset() {
        conferences.clear();
        requests.clear();
        server().reset();
    }

    /** Another user starts a conference they own (type 1 standard, 2 webinar; password "" for none). */
    public synchronized void createRoom(String ownerId, String roomId, int roomType, String password) {
        if (conferences.containsKey(roomId)) {
            throw new IllegalStateException("room " + roomId + " already exists");
        }
        TUILiveListManager.LiveInfo live = roomLive(roomId, roomId, false);
        Conference c = new Conference(roomId, ownerId);
        c.createTime = server().createLive(ownerId, live).createTime;
        c.name = roomId;
        c.roomType = roomType == WEBINAR ? WEBINAR : STANDARD;
        c.password = nz(password);
        c.running = true;
        conferences.put(roomId, c);
        entered(c, ownerId);
    }

    /** Another user comes into a running conference (no password is asked of them). */
    public synchronized void joinRoom(String roomId, String userId) {
        Conference c = running(roomId);
        server().joinLive(roomId, userId);
        entered(c, userId);
    }

    public synchronized void leaveRoom(String roomId, String userId) {
        Conference c = running(roomId);
        Attendee attendee = attendee(c, userId);
        server().leaveLive(roomId, userId);
        left(c, userId, attendee);
    }

    /** An owner or admin puts a member out; the client, put out, leaves the room (onKickedOutOfRoom). */
    public synchronized void kickUser(String roomId, String operatorId, String userId) {
        Conference c = running(roomId);
        Attendee attendee = attendee(c, userId);
        server().kickOutOfRoom(roomId, operatorId, userId);
        left(c, userId, attendee);
        if (isClient(userId)) {
            clientEvent("roomState.onCurrentRoomChanged", obj("currentRoom", JSONObject.NULL));
        }
    }

    /**
     * An owner or admin disables or enables a member's messages; the client, if it is that member, gets
     * "roomParticipantListener.onUserMessageDisabled".
     */
    public synchronized void disableUserMessage(String roomId, String operatorId, String userId, boolean disable) {
        Conference c = running(roomId);
        check(disableUserMessage(c, operatorId, userId, disable));
        if (isClient(userId)) {
            roomEvent(c, "roomParticipantListener.onUserMessageDisabled", "disable", disable, "operator", userJson(operatorId));
        }
    }

    /** The owner ends the conference; the client, if in it, gets "roomListener.onRoomEnded". */
    public synchronized void endRoom(String roomId) {
        Conference c = running(roomId);
        boolean clientIn = clientIn(c);
        JSONObject info = roomInfoJson(c);
        server().endLive(roomId);
        end(c);
        if (clientIn) {
            clientEvent("roomListener.onRoomEnded", obj("roomInfo", info, "roomID", roomId));
            clientEvent("roomState.onCurrentRoomChanged", obj("currentRoom", JSONObject.NULL));
        }
    }

    /** A member calls a user into a running conference (timeout in seconds, 0: none). */
    public synchronized void callUser(String roomId, String callerId, String calleeId, int timeout, String extensionInfo) {
        Conference c = running(roomId);
        if (server().memberInfo(roomId, callerId) == null) {
            throw new IllegalStateException(callerId + " is not in room " + roomId);
        }
        InvitationCode code = invite(c, callerId, calleeId, timeout, extensionInfo);
        if (code != InvitationCode.SUCCESS) {
            throw new IllegalStateException(code + ": " + calleeId);
        }
    }

    /** The callee of a pending call answers: yes brings them into the room, no leaves the call REJECTED. */
    public synchronized void answerCall(String roomId, String calleeId, boolean accept) {
        Conference c = running(roomId);
        Call call = c.calls.get(calleeId);
        if (call == null || call.status != InvitationStatus.PENDING) {
            throw new IllegalStateException("no pending call to " + calleeId + " in room " + roomId);
        }
        TUIRoomDefine.RoomInfo room = basicRoomInfo(c);
        if (accept) {
            Invitation invitation = invitation(call);
            callEvent(isClient(call.callerId), o -> o.onInvitationAccepted(room, invitation));
            joinRoom(roomId, calleeId);
        } else {
            call.status = InvitationStatus.REJECTED;
            Invitation invitation = invitation(call);
            callEvent(isClient(call.callerId),
                    o -> o.onInvitationRejected(room, invitation, RejectedReason.REJECT_TO_ENTER));
            callEvent(clientIn(c), o -> o.onInvitationStatusChanged(roomId, invitation));
        }
    }

    /** The invitee answers a pending invitation to open a device; yes opens it. */
    public synchronized void answerDeviceInvitation(String roomId, String userId, MediaDevice device, boolean accept) {
        DeviceRequest request = pending(r -> r.roomId.equals(roomId) && r.receiverId.equals(userId) && r.device == device);
        settle(running(roomId), request, accept, userId);
    }

    /** An owner or admin answers a member's pending application to open a device; yes opens it. */
    public synchronized void answerDeviceRequest(String roomId, String adminId, String applicantId, MediaDevice device,
                                                 boolean approve) {
        Conference c = running(roomId);
        DeviceRequest request = pending(r -> r.roomId.equals(roomId) && r.receiverId.isEmpty()
                && r.senderId.equals(applicantId) && r.device == device);
        if (!isAdmin(c, adminId) || adminId.equals(applicantId)) {
            throw new IllegalStateException(adminId + " cannot answer " + applicantId);
        }
        settle(c, request, approve, adminId);
    }

    /** A member applies to the owner and admins to open their device (timeout in seconds, 0: none). */
    public synchronized void requestToOpenDevice(String roomId, String userId, MediaDevice device, int timeout) {
        Conference c = running(roomId);
        check(device == MediaDevice.SCREEN_SHARING ? unsupported(device) : requireMember(c, userId));
        request(c, action(device, RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
                RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE), userId, "", device, timeout, null);
    }

    /** An owner or admin invites a member to open a device (timeout in seconds, 0: none). */
    public synchronized void inviteToOpenDevice(String roomId, String adminId, String userId, MediaDevice device,
                                                int timeout) {
        Conference c = running(roomId);
        check(device == MediaDevice.SCREEN_SHARING ? unsupported(device)
                : isAdmin(c, adminId) ? requireMember(c, userId) : denied());
        request(c, action(device, RequestAction.OPEN_REMOTE_CAMERA, RequestAction.OPEN_REMOTE_MICROPHONE), adminId,
                userId, device, timeout, null);
    }

    /**
     * A participant opens or closes their own camera, microphone or screen sharing; while the device
     * is disabled for all, only the owner and admins may open it.
     */
    public synchronized void switchDevice(String roomId, String userId, MediaDevice device, boolean on) {
        Conference c = running(roomId);
        check(requireMember(c, userId));
        Attendee attendee = attendee(c, userId);
        boolean disabled = device == MediaDevice.MICROPHONE ? c.microphoneDisabled
                : device == MediaDevice.CAMERA ? c.cameraDisabled : c.screenDisabled;
        if (!attendee.participant || (on && disabled && !isAdmin(c, userId))) {
            check(denied());
        }
        setDevice(attendee, device, on);
        changed(c, userId);
    }

    // ---- requests from the client: the JSON API ----

    /**
     * One call of the room engine's JSON API; the answer's value is its data (a JSON object, or null).
     * Room ("roomStore."): createAndJoinRoom {roomID, roomType, options: {roomName, password,
     * isAll*Disabled}} and joinRoom {roomID, roomType, password} answer {roomInfo}; getRoomInfo {roomID}
     * too; leaveRoom, endRoom and updateRoomInfo {roomID, options: {roomName, password}, modifyFlag (8
     * name, 8192 password)} answer nothing. Participants ("roomParticipantStore.", in the room the
     * client is in): getParticipantList {roomID, cursor} answers {participantList, cursor};
     * getAudienceList {roomID, cursor} and searchUsers {roomID, keyword} answer {userList, cursor};
     * updateParticipantNameCard {userID, nameCard}, updateParticipantMetaData {userID, metaData},
     * closeParticipantDevice {userID, device}, kickUser, transferOwner, setAdmin, revokeAdmin,
     * promoteAudienceToParticipant, demoteParticipantToAudience {userID}, disableAllMessages
     * {disable}, disableUserMessage {userID, disable}, disableAllDevices {device, disable},
     * muteMicrophone, unmuteMicrophone answer nothing.
     *
     * JSON events for the client, each with "roomID": "roomState.onCurrentRoomChanged" {currentRoom}
     * (null after leaving), "roomListener.onRoomEnded" {roomInfo}, "roomParticipantState.on
     * ParticipantListChanged" {changeMode, participantList} and "...onAudienceListChanged"
     * {changeMode, audienceList}, and "roomParticipantListener.X" with X's arguments by name
     * (onParticipantJoined, onParticipantLeft, onAudiencePromotedToParticipant,
     * onParticipantDemotedToAudience, onAdminSet, onAdminRevoked, onOwnerChanged,
     * onAllMessagesDisabled, onUserMessageDisabled, onAllDevicesDisabled).
     */
    synchronized Reply call(String api, String jsonParams) {
        JSONObject params;
        try {
            params = new JSONObject(jsonParams == null || jsonParams.isEmpty() ? "{}" : jsonParams);
        } catch (JSONException e) {
            return Reply.error(Error.INVALID_PARAMETER, "params are not a JSON object: " + jsonParams);
        }
        String self = server().clientUserId();
        if (self == null) {
            return Reply.error(Error.USER_NOT_LOGGED_IN, "the room engine is not logged in");
        }
        String roomId = params.optString("roomID");
        JSONObject options = params.optJSONObject("options") != null ? params.optJSONObject("options") : new JSONObject();
        switch (api) {
            case "roomStore.createAndJoinRoom":
                return createAndJoinRoom(self, roomId, params.optInt("roomType", STANDARD), options);
            case "roomStore.joinRoom":
                return joinRoom(self, roomId, params.optString("password"));
            case "roomStore.getRoomInfo":
                Conference known = conferences.get(roomId);
                return known == null ? noRoom(roomId) : Reply.ok(obj("roomInfo", roomInfoJson(known)));
            default:
                break;
        }
        Conference c = conferences.get(server().clientRoomId());
        if (c == null || (!roomId.isEmpty() && !roomId.equals(c.roomId))) {
            return Reply.error(Error.USER_NOT_ENTERED, "not in room " + roomId);
        }
        String userId = params.optString("userID");
        boolean disable = params.optBoolean("disable");
        switch (api) {
            case "roomStore.leaveRoom":
                return leave(c, self, false);
            case "roomStore.endRoom":
                return leave(c, self, true);
            case "roomStore.updateRoomInfo":
                return updateRoomInfo(c, self, options, params.optInt("modifyFlag"));
            case "roomParticipantStore.getParticipantList":
                return userPage(c, true, params.optString("cursor"));
            case "roomParticipantStore.getAudienceList":
                return userPage(c, false, params.optString("cursor"));
            case "roomParticipantStore.searchUsers":
                return search(c, params.optString("keyword"));
            case "roomParticipantStore.updateParticipantNameCard":
                return updateMember(c, self, userId, params.optString("nameCard"), null);
            case "roomParticipantStore.updateParticipantMetaData":
                return updateMember(c, self, userId, null, params.optJSONObject("metaData"));
            case "roomParticipantStore.closeParticipantDevice":
                return closeDevice(c, self, userId, device(params.optInt("device", -1)));
            case "roomParticipantStore.kickUser":
                Attendee kicked = attendee(c, userId);
                Reply reply = server().kickRemoteUserOutOfRoom(userId);
                if (reply.isOk()) {
                    left(c, userId, kicked);
                }
                return reply;
            case "roomParticipantStore.transferOwner":
                return transferOwner(c, self, userId);
            case "roomParticipantStore.setAdmin":
                return setRole(c, userId, Role.MANAGER, "roomParticipantListener.onAdminSet");
            case "roomParticipantStore.revokeAdmin":
                return setRole(c, userId, Role.GENERAL_USER, "roomParticipantListener.onAdminRevoked");
            case "roomParticipantStore.disableAllMessages":
                return disableAllMessages(c, self, disable);
            case "roomParticipantStore.disableUserMessage":
                return disableUserMessage(c, self, userId, disable);
            case "roomParticipantStore.disableAllDevices":
                return disableAllDevices(c, self, device(params.optInt("device", -1)), disable);
            case "roomParticipantStore.promoteAudienceToParticipant":
                return move(c, self, userId, true);
            case "roomParticipantStore.demoteParticipantToAudience":
                return move(c, self, userId, false);
            case "roomParticipantStore.muteMicrophone":
                return setMicrophone(c, self, false);
            case "roomParticipantStore.unmuteMicrophone":
                return setMicrophone(c, self, true);
            default:
                return Reply.error(Error.INVALID_PARAMETER, "unsupported api: " + api);
        }
    }

    private Reply createAndJoinRoom(String self, String roomId, int roomType, JSONObject options) {
        Conference c = conferences.get(roomId);
        if (c != null && (c.running || !c.ownerId.equals(self))) {
            return Reply.error(Error.ROOM_ID_OCCUPIED, "room " + roomId + " already exists");
        }
        TUILiveListManager.LiveInfo live = roomLive(roomId, options.optString("roomName"),
                options.optBoolean("isAllMessageDisabled"));
        Reply started = server().startLive(live);
        if (!started.isOk()) {
            return started;
        }
        boolean scheduled = c != null;
        if (c == null) {
            c = new Conference(roomId, self);
            conferences.put(roomId, c);
        }
        c.running = true;
        c.createTime = ((TUILiveListManager.LiveInfo) started.value).createTime;
        c.roomType = roomType == WEBINAR ? WEBINAR : STANDARD;
        c.name = live.name;
        c.password = options.optString("password");
        c.microphoneDisabled = options.optBoolean("isAllMicrophoneDisabled");
        c.cameraDisabled = options.optBoolean("isAllCameraDisabled");
        c.screenDisabled = options.optBoolean("isAllScreenShareDisabled");
        entered(c, self);
        if (scheduled) {
            ConferenceInfo info = conferenceInfo(c);
            scheduleEvent(c, o -> o.onConferenceStatusUpdated(info, ConferenceStatus.RUNNING));
        }
        return Reply.ok(obj("roomInfo", roomInfoJson(c)));
    }

    private Reply joinRoom(String self, String roomId, String password) {
        Conference c = conferences.get(roomId);
        if (c == null || !c.running) {
            return noRoom(roomId);
        }
        if (!clientIn(c)) {
            if (!c.password.isEmpty() && !c.password.equals(password)) {
                return Reply.error(Error.ROOM_PASSWORD_INCORRECT, "wrong password for room " + roomId);
            }
            Reply joined = server().joinLive(roomId);
            if (!joined.isOk()) {
                return joined;
            }
            entered(c, self);
        }
        return Reply.ok(obj("roomInfo", roomInfoJson(c)));
    }

    /** The client leaves its room, or as its owner ends it. */
    private Reply leave(Conference c, String self, boolean end) {
        Attendee attendee = attendee(c, self);
        Reply reply = end ? server().stopLive() : server().leaveLive();
        if (!reply.isOk()) {
            return reply;
        }
        if (end) {
            end(c);
        } else {
            left(c, self, attendee);
        }
        clientEvent("roomState.onCurrentRoomChanged", obj("currentRoom", JSONObject.NULL));
        return Reply.ok(null);
    }

    private Reply updateRoomInfo(Conference c, String self, JSONObject options, int modifyFlag) {
        if (!isAdmin(c, self)) {
            return denied();
        }
        if ((modifyFlag & FLAG_ROOM_NAME) != 0) {
            c.name = options.optString("roomName");
        }
        if ((modifyFlag & FLAG_PASSWORD) != 0) {
            c.password = options.optString("password");
        }
        currentRoomChanged(c);
        return Reply.ok(null);
    }

    /** A page of the room's participants (as participants) or audience (as users). */
    private Reply userPage(Conference c, boolean participants, String cursor) {
        if (!isCursor(cursor)) {
            return Reply.error(Error.INVALID_PARAMETER, "invalid cursor: " + cursor);
        }
        List<String> ids = new ArrayList<>();
        for (String id : server().memberIds(c.roomId)) {
            if (attendee(c, id).participant == participants) {
                ids.add(id);
            }
        }
        int start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(ids.size(), start + PAGE);
        JSONArray list = new JSONArray();
        for (int i = start; i < end; i++) {
            list.put(participants ? participantJson(c, ids.get(i)) : userJson(ids.get(i)));
        }
        return Reply.ok(obj(participants ? "participantList" : "userList", list,
                "cursor", end < ids.size() ? String.valueOf(end) : ""));
    }

    /** Members whose user id, name or name card holds the keyword (any case). */
    private Reply search(Conference c, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (String id : server().memberIds(c.roomId)) {
            TUIRoomDefine.UserInfo info = server().profileInfo(id);
            if ((id + "\n" + info.userName + "\n" + attendee(c, id).nameCard).toLowerCase(Locale.ROOT).contains(key)) {
                list.put(userJson(id));
            }
        }
        return Reply.ok(obj("userList", list, "cursor", ""));
    }

    /** A member changes their own name card or metadata; an owner or admin anyone's. */
    private Reply updateMember(Conference c, String self, String userId, String nameCard, JSONObject metaData) {
        Reply refused = !self.equals(userId) && !isAdmin(c, self) ? denied() : requireMember(c, userId);
        if (refused != null) {
            return refused;
        }
        Attendee attendee = attendee(c, userId);
        if (nameCard != null) {
            attendee.nameCard = nameCard;
        }
        if (metaData != null) {
            for (Iterator<String> keys = metaData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attendee.metaData.put(key, metaData.optString(key));
            }
        }
        changed(c, userId);
        return Reply.ok(null);
    }

    private Reply closeDevice(Conference c, String self, String userId, MediaDevice device) {
        Reply refused = device == null ? unsupported(null) : !isAdmin(c, self) ? denied() : requireMember(c, userId);
        if (refused != null) {
            return refused;
        }
        setDevice(attendee(c, userId), device, false);
        changed(c, userId);
        return Reply.ok(null);
    }

    private Reply transferOwner(Conference c, String self, String userId) {
        Reply reply = server().transferOwner(userId);
        if (reply.isOk()) {
            c.ownerId = userId;
            changed(c, self);
            changed(c, userId);
            roomEvent(c, "roomParticipantListener.onOwnerChanged", "newOwner", userJson(userId), "oldOwner", userJson(self));
            currentRoomChanged(c);
        }
        return reply;
    }

    private Reply setRole(Conference c, String userId, Role role, String event) {
        Reply reply = server().changeUserRole(userId, role);
        if (reply.isOk()) {
            changed(c, userId);
            roomEvent(c, event, "userInfo", userJson(userId));
        }
        return reply;
    }

    private Reply disableUserMessage(Conference c, String operatorId, String userId, boolean disable) {
        Reply banned = server().disableSendingMessage(c.roomId, operatorId, userId, disable);
        if (banned.isOk()) {
            changed(c, userId);
        }
        return banned;
    }

    private Reply disableAllMessages(Conference c, String self, boolean disable) {
        TUILiveListManager.LiveInfo info = new TUILiveListManager.LiveInfo();
        info.roomId = c.roomId;
        info.isMessageDisableForAllUser = disable;
        Reply reply = server().setLiveInfo(info,
                Collections.singletonList(TUILiveListManager.LiveModifyFlag.DISABLE_MESSAGE));
        if (reply.isOk()) {
            roomEvent(c, "roomParticipantListener.onAllMessagesDisabled", "disable", disable, "operator", userJson(self));
            currentRoomChanged(c);
        }
        return reply;
    }

    /** Disabling closes the device of every general user. */
    private Reply disableAllDevices(Conference c, String self, MediaDevice device, boolean disable) {
        Reply refused = device == null ? unsupported(null) : !isAdmin(c, self) ? denied() : null;
        if (refused != null) {
            return refused;
        }
        if (device == MediaDevice.MICROPHONE) {
            c.microphoneDisabled = disable;
        } else if (device == MediaDevice.CAMERA) {
            c.cameraDisabled = disable;
        } else {
            c.screenDisabled = disable;
        }
        for (String id : server().memberIds(c.roomId)) {
            if (disable && !isAdmin(c, id) && isOn(attendee(c, id), device)) {
                setDevice(attendee(c, id), device, false);
                changed(c, id);
            }
        }
        roomEvent(c, "roomParticipantListener.onAllDevicesDisabled", "device", device.ordinal(), "disable", disable,
                "operator", userJson(self));
        currentRoomChanged(c);
        return Reply.ok(null);
    }

    /** An owner or admin promotes a webinar's audience member to participant, or demotes one back. */
    private Reply move(Conference c, String self, String userId, boolean promote) {
        Reply refused = !isAdmin(c, self) ? denied() : requireMember(c, userId);
        if (refused != null) {
            return refused;
        }
        Attendee attendee = attendee(c, userId);
        if (attendee.participant == promote || userId.equals(c.ownerId)) {
            return Reply.error(Error.INVALID_PARAMETER,
                    userId + (promote ? " is not in the audience" : " cannot be demoted"));
        }
        attendee.participant = promote;
        if (promote) {
            audienceChanged(c, REMOVE, userId);
            participantsChanged(c, ADD, userId);
            roomEvent(c, "roomParticipantListener.onAudiencePromotedToParticipant", "userInfo", userJson(userId));
        } else {
            attendee.microphone = false;
            attendee.camera = false;
            attendee.screen = false;
            participantsChanged(c, REMOVE, userId);
            audienceChanged(c, ADD, userId);
            roomEvent(c, "roomParticipantListener.onParticipantDemotedToAudience", "userInfo", userJson(userId));
        }
        currentRoomChanged(c);
        return Reply.ok(null);
    }

    /** While microphones are disabled for all, a general user cannot unmute. */
    private Reply setMicrophone(Conference c, String self, boolean on) {
        if (on && c.microphoneDisabled && !isAdmin(c, self)) {
            return Reply.error(Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN,
                    "microphones are disabled in room " + c.roomId);
        }
        attendee(c, self).microphone = on;
        changed(c, self);
        return Reply.ok(null);
    }

    // ---- requests from the client: device requests ----

    /** The client (owner or admin) invites a member to open a device; the callback hears the answer. */
    synchronized TUIRoomDefine.Request openRemoteDevice(String userId, MediaDevice device, int timeout,
                                                       TUIRoomDefine.RequestCallback callback) {
        Conference c = conferences.get(server().clientRoomId());
        String self = server().clientUserId();
        Reply reply = c == null ? notEntered() : device == null || device == MediaDevice.SCREEN_SHARING ? unsupported(device)
                : !isAdmin(c, self) ? denied()
                : self.equals(userId) ? Reply.error(Error.INVALID_PARAMETER, "cannot invite oneself")
                : requireMember(c, userId);
        if (reply == null) {
            RequestAction action = action(device, RequestAction.OPEN_REMOTE_CAMERA, RequestAction.OPEN_REMOTE_MICROPHONE);
            reply = Reply.ok(request(c, action, self, userId, device, timeout, callback));
        }
        return requestAnswer(reply, callback);
    }

    /** The client applies to the owner and admins to open a device; the callback hears the answer. */
    synchronized TUIRoomDefine.Request applyToOpenLocalDevice(MediaDevice device, int timeout,
                                                             TUIRoomDefine.RequestCallback callback) {
        Conference c = conferences.get(server().clientRoomId());
        Reply reply = c == null ? notEntered() : device == null || device == MediaDevice.SCREEN_SHARING ? unsupported(device)
                : Reply.ok(request(c, action(device, RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
                RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE), server().clientUserId(), "", device, timeout,
                callback));
        return requestAnswer(reply, callback);
    }

    /**
     * For the conference the client is in: whether a member sends the stream (camera, small camera or
     * screen); null when the client is in no conference.
     */
    synchronized Reply checkRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        Conference c = conferences.get(server().clientRoomId());
        if (c == null) {
            return null;
        }
        Attendee attendee = server().memberInfo(c.roomId, userId) == null ? null : attendee(c, userId);
        boolean sends = attendee != null && (streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM
                ? attendee.screen : attendee.camera);
        return sends ? Reply.ok(null) : Reply.error(Error.FAILED, userId + " sends no " + streamType + " in room " + c.roomId);
    }

    /** Whether requestId is a pending device request (the engine routes its answer here). */
    synchronized boolean isDeviceRequest(String requestId) {
        return requests.containsKey(requestId);
    }

    /** The sender withdraws a pending device request. */
    synchronized Reply cancelRequest(String requestId) {
        DeviceRequest request = requests.get(requestId);
        if (request == null) {
            return Reply.error(Error.REQUEST_ID_INVALID, "no pending request " + requestId);
        }
        if (!request.senderId.equals(server().clientUserId())) {
            return Reply.error(Error.PERMISSION_DENIED, "only the sender can cancel request " + requestId);
        }
        requests.remove(requestId);
        if (request.callback != null) {
            RoomServer.post(() -> request.callback.onCancelled(request.requestId, receiverOf(request)));
        }
        return Reply.ok(null);
    }

    /** The client answers a device request addressed to it (an invitee, or an admin for an application). */
    synchronized Reply responseRemoteRequest(String requestId, boolean agree) {
        DeviceRequest request = requests.get(requestId);
        Conference c = request == null ? null : conferences.get(request.roomId);
        if (c == null) {
            return Reply.error(Error.REQUEST_ID_INVALID, "no pending request " + requestId);
        }
        if (!isReceiver(c, request, server().clientUserId())) {
            return Reply.error(Error.PERMISSION_DENIED, "request " + requestId + " is not addressed to the user");
        }
        settle(c, request, agree, server().clientUserId());
        return Reply.ok(null);
    }

    // ---- requests from the client: the conference list manager ----

    public synchronized Reply scheduleConference(ConferenceInfo info) {
        String self = server().clientUserId();
        if (self == null) {
            return notLoggedIn();
        }
        if (info == null || info.basicRoomInfo == null || isEmpty(info.basicRoomInfo.roomId)) {
            return Reply.error(Error.INVALID_PARAMETER, "roomId is empty");
        }
        String roomId = info.basicRoomInfo.roomId;
        if (conferences.containsKey(roomId) || server().getLiveInfo(roomId).isOk()) {
            return Reply.error(Error.ROOM_ID_OCCUPIED, "room " + roomId + " already exists");
        }
        Conference c = new Conference(roomId, self);
        c.name = nz(info.basicRoomInfo.name);
        c.password = nz(info.basicRoomInfo.password);
        c.microphoneDisabled = info.basicRoomInfo.isMicrophoneDisableForAllUser;
        c.cameraDisabled = info.basicRoomInfo.isCameraDisableForAllUser;
        c.screenDisabled = info.basicRoomInfo.isScreenShareDisableForAllUser;
        c.startTime = info.scheduleStartTime;
        c.endTime = info.scheduleEndTime;
        c.reminder = info.reminderSecondsBeforeStart;
        if (info.scheduleAttendees != null) {
            c.attendeeIds.addAll(info.scheduleAttendees);
        }
        conferences.put(roomId, c);
        ConferenceInfo scheduled = conferenceInfo(c);
        scheduleEvent(c, o -> o.onConferenceScheduled(scheduled));
        return Reply.ok(null);
    }

    /** The owner changes the fields named by the flags. */
    public synchronized Reply updateConferenceInfo(ConferenceInfo info, List<ConferenceModifyFlag> flags) {
        Reply refused = info == null || info.basicRoomInfo == null || flags == null
                ? Reply.error(Error.INVALID_PARAMETER, "conferenceInfo or flag list is null") : null;
        Conference c = refused == null ? conferences.get(info.basicRoomInfo.roomId) : null;
        refused = refused != null ? refused : requireOwner(c, info.basicRoomInfo.roomId);
        if (refused != null) {
            return refused;
        }
        for (ConferenceModifyFlag flag : flags) {
            if (flag == ConferenceModifyFlag.ROOM_NAME) {
                c.name = nz(info.basicRoomInfo.name);
            } else if (flag == ConferenceModifyFlag.SCHEDULE_START_TIME) {
                c.startTime = info.scheduleStartTime;
            } else if (flag == ConferenceModifyFlag.SCHEDULE_END_TIME) {
                c.endTime = info.scheduleEndTime;
            }
        }
        ConferenceInfo changed = conferenceInfo(c);
        List<ConferenceModifyFlag> changedFlags = new ArrayList<>(flags);
        scheduleEvent(c, o -> o.onConferenceInfoChanged(changed, changedFlags));
        return Reply.ok(null);
    }

    /** The owner cancels a conference that has not started. */
    public synchronized Reply cancelConference(String roomId) {
        Conference c = conferences.get(roomId);
        Reply refused = requireOwner(c, roomId);
        if (refused == null && c.running) {
            refused = Reply.error(Error.INVALID_PARAMETER, "room " + roomId + " is running: end it instead");
        }
        if (refused != null) {
            return refused;
        }
        conferences.remove(roomId);
        ConferenceInfo cancelled = conferenceInfo(c);
        TUIRoomDefine.UserInfo operator = server().profileInfo(server().clientUserId());
        scheduleEvent(c, o -> o.onConferenceDidCancelled(cancelled,
                TUIConferenceListManager.ConferenceCancelReason.CANCELLED_BY_ADMIN, operator));
        return Reply.ok(null);
    }

    /** The owner adds or removes attendees; users already in (or not in) the list are skipped. */
    public synchronized Reply changeAttendees(String roomId, List<String> userIds, boolean add) {
        Conference c = conferences.get(roomId);
        Reply refused = requireOwner(c, roomId);
        if (refused == null && (userIds == null || userIds.isEmpty())) {
            refused = Reply.error(Error.INVALID_PARAMETER, "the user list is empty");
        }
        if (refused != null) {
            return refused;
        }
        List<TUIRoomDefine.UserInfo> changedUsers = new ArrayList<>();
        for (String userId : userIds) {
            if (add ? c.attendeeIds.add(userId) : c.attendeeIds.remove(userId)) {
                changedUsers.add(server().profileInfo(userId));
            }
        }
        ConferenceInfo info = conferenceInfo(c);
        List<TUIRoomDefine.UserInfo> none = new ArrayList<>();
        scheduleEvent(c, o -> o.onScheduleAttendeesUpdated(info, add ? none : changedUsers, add ? changedUsers : none));
        return Reply.ok(null);
    }

    public synchronized Reply fetchAttendeeList(String roomId, String cursor, int count) {
        Conference c = conferences.get(roomId);
        Reply refused = server().clientUserId() == null ? notLoggedIn() : c == null ? noRoom(roomId)
                : !isCursor(cursor) || count <= 0 ? Reply.error(Error.INVALID_PARAMETER, "invalid cursor or count") : null;
        if (refused != null) {
            return refused;
        }
        List<String> ids = new ArrayList<>(c.attendeeIds);
        TUIConferenceListManager.ScheduledAttendeesResult result = new TUIConferenceListManager.ScheduledAttendeesResult();
        int start = isEmpty(cursor) ? 0 : Integer.parseInt(cursor);
        int end = Math.min(ids.size(), start + count);
        for (int i = start; i < end; i++) {
            result.scheduleAttendees.add(server().profileInfo(ids.get(i)));
        }
        result.cursor = end < ids.size() ? String.valueOf(end) : "";
        return Reply.ok(result);
    }

    /** The conferences the client owns or attends whose status is in the list. */
    public synchronized Reply fetchScheduledConferenceList(List<ConferenceStatus> statuses, String cursor, int count) {
        String self = server().clientUserId();
        Reply refused = self == null ? notLoggedIn()
                : !isCursor(cursor) || count <= 0 ? Reply.error(Error.INVALID_PARAMETER, "invalid cursor or count") : null;
        if (refused != null) {
            return refused;
        }
        List<ConferenceInfo> mine = new ArrayList<>();
        for (Conference c : conferences.values()) {
            ConferenceInfo info = conferenceInfo(c);
            boolean concerned = self.equals(c.ownerId) || c.attendeeIds.contains(self);
            if (concerned && statuses != null && statuses.contains(info.status)) {
                mine.add(info);
            }
        }
        TUIConferenceListManager.ScheduledConferenceListResult result =
                new TUIConferenceListManager.ScheduledConferenceListResult();
        int start = isEmpty(cursor) ? 0 : Integer.parseInt(cursor);
        int end = Math.min(mine.size(), start + count);
        if (start < end) {
            result.conferenceInfoList.addAll(mine.subList(start, end));
        }
        result.cursor = end < mine.size() ? String.valueOf(end) : "";
        return Reply.ok(result);
    }

    // ---- requests from the client: the conference invitation manager ----

    /** The client, in the room, calls users into it; the answer maps each user to an InvitationCode. */
    public synchronized Reply inviteUsers(String roomId, List<String> userIds, int timeout, String extensionInfo) {
        Conference c = conferences.get(roomId);
        Reply refused = requireClientIn(c, roomId);
        if (refused == null && (userIds == null || userIds.isEmpty())) {
            refused = Reply.error(Error.INVALID_PARAMETER, "the user list is empty");
        }
        if (refused != null) {
            return refused;
        }
        Map<String, InvitationCode> result = new LinkedHashMap<>();
        for (String userId : userIds) {
            result.put(userId, invite(c, server().clientUserId(), userId, timeout, extensionInfo));
        }
        return Reply.ok(result);
    }

    /** The caller, or an owner or admin, withdraws pending calls. */
    public synchronized Reply cancelInvitation(String roomId, List<String> userIds) {
        Conference c = conferences.get(roomId);
        Reply refused = requireClientIn(c, roomId);
        if (refused != null) {
            return refused;
        }
        String self = server().clientUserId();
        boolean cancelled = false;
        for (String userId : userIds == null ? new ArrayList<String>() : userIds) {
            Call call = c.calls.get(userId);
            if (call != null && call.status == InvitationStatus.PENDING) {
                if (!call.callerId.equals(self) && !isAdmin(c, self)) {
                    return denied();
                }
                c.calls.remove(userId);
                Invitation invitation = invitation(call);
                callEvent(true, o -> o.onInvitationRemoved(roomId, invitation));
                cancelled = true;
            }
        }
        return cancelled ? Reply.ok(null) : Reply.error(Error.REQUEST_ID_INVALID, "no pending call to " + userIds);
    }

    /** The client answers a pending call into roomId: accepting (reason null) or rejecting it. */
    public synchronized Reply answerInvitation(String roomId, RejectedReason reason) {
        String self = server().clientUserId();
        Conference c = conferences.get(roomId);
        Call call = c == null || self == null ? null : c.calls.get(self);
        if (call == null || call.status != InvitationStatus.PENDING) {
            return self == null ? notLoggedIn() : Reply.error(Error.REQUEST_ID_INVALID, "no pending call into room " + roomId);
        }
        if (reason == null) {
            c.calls.remove(self);
        } else {
            call.status = InvitationStatus.REJECTED;
        }
        return Reply.ok(null);
    }

    /** A page of the calls of the room the client is in. */
    public synchronized Reply getInvitationList(String roomId, String cursor, int count) {
        Conference c = conferences.get(roomId);
        Reply refused = requireClientIn(c, roomId);
        if (refused == null && (!isCursor(cursor) || count <= 0)) {
            refused = Reply.error(Error.INVALID_PARAMETER, "invalid cursor or count");
        }
        if (refused != null) {
            return refused;
        }
        List<Call> calls = new ArrayList<>(c.calls.values());
        TUIConferenceInvitationManager.InvitationListResult result = new TUIConferenceInvitationManager.InvitationListResult();
        int start = isEmpty(cursor) ? 0 : Integer.parseInt(cursor);
        int end = Math.min(calls.size(), start + count);
        for (int i = start; i < end; i++) {
            result.invitationList.add(invitation(calls.get(i)));
        }
        result.cursor = end < calls.size() ? String.valueOf(end) : "";
        return Reply.ok(result);
    }

    // ---- the service's rules ----

    /** userId comes into running conference c: a participant, or audience of a webinar; a call to them ends. */
    private void entered(Conference c, String userId) {
        c.members.remove(userId);
        Attendee attendee = attendee(c, userId);
        Call call = c.calls.remove(userId);
        if (call != null) {
            Invitation invitation = invitation(call);
            callEvent(clientIn(c), o -> o.onInvitationRemoved(c.roomId, invitation));
        }
        if (!isClient(userId)) {
            if (attendee.participant) {
                participantsChanged(c, ADD, userId);
                roomEvent(c, "roomParticipantListener.onParticipantJoined", "participant", userJson(userId));
            } else {
                audienceChanged(c, ADD, userId);
            }
        }
        currentRoomChanged(c);
    }

    /** userId has left (or was put out of) c: their state and device requests go. */
    private void left(Conference c, String userId, Attendee attendee) {
        c.members.remove(userId);
        requests.values().removeIf(r -> r.roomId.equals(c.roomId)
                && (r.senderId.equals(userId) || r.receiverId.equals(userId)));
        if (attendee.participant) {
            participantsChanged(c, REMOVE, userId);
            roomEvent(c, "roomParticipantListener.onParticipantLeft", "participant", userJson(userId));
        } else {
            audienceChanged(c, REMOVE, userId);
        }
        currentRoomChanged(c);
    }

    private void end(Conference c) {
        conferences.remove(c.roomId);
        requests.values().removeIf(r -> r.roomId.equals(c.roomId));
    }

    private InvitationCode invite(Conference c, String callerId, String calleeId, int timeout, String extensionInfo) {
        if (server().memberInfo(c.roomId, calleeId) != null) {
            return InvitationCode.ALREADY_IN_CONFERENCE;
        }
        Call existing = c.calls.get(calleeId);
        if (existing != null && existing.status == InvitationStatus.PENDING) {
            return InvitationCode.ALREADY_IN_INVITATION_LIST;
        }
        Call call = new Call(callerId, calleeId);
        c.calls.put(calleeId, call);
        Invitation invitation = invitation(call);
        TUIRoomDefine.RoomInfo room = basicRoomInfo(c);
        callEvent(clientIn(c), o -> o.onInvitationAdded(c.roomId, invitation));
        callEvent(isClient(calleeId), o -> o.onReceiveInvitation(room, invitation, nz(extensionInfo)));
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> callTimedOut(c, call), timeout * 1000L);
        }
        return InvitationCode.SUCCESS;
    }

    /** A call nobody answered in time: the caller and the callee hear onInvitationTimeout. */
    private synchronized void callTimedOut(Conference c, Call call) {
        if (c.calls.get(call.calleeId) != call || call.status != InvitationStatus.PENDING) {
            return;
        }
        call.status = InvitationStatus.TIMEOUT;
        Invitation invitation = invitation(call);
        TUIRoomDefine.RoomInfo room = basicRoomInfo(c);
        callEvent(isClient(call.callerId) || isClient(call.calleeId), o -> o.onInvitationTimeout(room, invitation));
        callEvent(clientIn(c), o -> o.onInvitationStatusChanged(c.roomId, invitation));
    }

    private TUIRoomDefine.Request request(Conference c, RequestAction action, String senderId, String receiverId,
                                          MediaDevice device, int timeout, TUIRoomDefine.RequestCallback callback) {
        DeviceRequest request = new DeviceRequest("device-request-" + (++requestCounter), c.roomId, action, senderId,
                receiverId, device, callback);
        requests.put(request.requestId, request);
        if (isReceiver(c, request, server().clientUserId())) {
            TUIRoomDefine.Request received = view(c, request, true);
            engine().postToObservers(o -> o.onRequestReceived(received));
        }
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timedOut(request), timeout * 1000L);
        }
        return view(c, request, false);
    }

    /** A device request nobody answered in time: the sender hears onTimeout, a receiving client onRequestCancelled. */
    private synchronized void timedOut(DeviceRequest request) {
        if (requests.remove(request.requestId) == null) {
            return;
        }
        if (request.callback != null) {
            RoomServer.post(() -> request.callback.onTimeout(request.requestId, receiverOf(request)));
        }
        Conference c = conferences.get(request.roomId);
        if (c != null && isReceiver(c, request, server().clientUserId())) {
            TUIRoomDefine.Request received = view(c, request, true);
            TUIRoomDefine.UserInfo sender = userInfo(c, request.senderId);
            engine().postToObservers(o -> o.onRequestCancelled(received, sender));
        }
    }

    /** responderId answers a device request: yes opens the device; the sender hears the answer. */
    private void settle(Conference c, DeviceRequest request, boolean agree, String responderId) {
        requests.remove(request.requestId);
        if (agree) {
            String owner = request.receiverId.isEmpty() ? request.senderId : request.receiverId;
            setDevice(attendee(c, owner), request.device, true);
            changed(c, owner);
        }
        if (request.callback != null) {
            RoomServer.post(() -> {
                if (agree) {
                    request.callback.onAccepted(request.requestId, responderId);
                } else {
                    request.callback.onRejected(request.requestId, responderId, "");
                }
            });
        }
    }

    /** An invitation is for its invitee; an application for the owner and admins other than its sender. */
    private boolean isReceiver(Conference c, DeviceRequest request, String userId) {
        if (userId == null) {
            return false;
        }
        return request.receiverId.isEmpty() ? !request.senderId.equals(userId) && isAdmin(c, userId)
                : request.receiverId.equals(userId);
    }

    private String receiverOf(DeviceRequest request) {
        Conference c = conferences.get(request.roomId);
        return !request.receiverId.isEmpty() || c == null ? request.receiverId : c.ownerId;
    }

    /** The request as its sender or (received) its receivers see it: admins see an application as REQUEST_TO_OPEN_REMOTE_*. */
    private TUIRoomDefine.Request view(Conference c, DeviceRequest request, boolean received) {
        TUIRoomDefine.Request view = new TUIRoomDefine.Request();
        view.requestId = request.requestId;
        view.requestAction = received && request.receiverId.isEmpty()
                ? action(request.device, RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
                RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE)
                : request.action;
        view.fromUser = userInfo(c, request.senderId);
        view.toUser = userInfo(c, request.receiverId.isEmpty() ? c.ownerId : request.receiverId);
        view.userId = view.fromUser.userId;
        view.userName = view.fromUser.userName;
        view.avatarUrl = view.fromUser.avatarUrl;
        view.timestamp = request.timestamp;
        return view;
    }

    private DeviceRequest pending(Predicate<DeviceRequest> match) {
        for (DeviceRequest request : requests.values()) {
            if (match.test(request)) {
                return request;
            }
        }
        throw new IllegalStateException("no such pending device request");
    }

    private static TUIRoomDefine.Request requestAnswer(Reply reply, TUIRoomDefine.RequestCallback callback) {
        if (reply.isOk()) {
            return (TUIRoomDefine.Request) reply.value;
        }
        if (callback != null) {
            RoomServer.post(() -> callback.onError("", "", reply.error, reply.message));
        }
        return new TUIRoomDefine.Request();
    }

    // ---- members ----

    /** The member's state, made on first use: a participant, unless a webinar's audience. */
    private static Attendee attendee(Conference c, String userId) {
        return c.members.computeIfAbsent(userId, id -> {
            Attendee attendee = new Attendee();
            attendee.participant = c.roomType != WEBINAR || id.equals(c.ownerId);
            return attendee;
        });
    }

    private boolean isAdmin(Conference c, String userId) {
        TUIRoomDefine.UserInfo info = server().memberInfo(c.roomId, userId);
        return info != null && info.userRole != Role.GENERAL_USER;
    }

    private Reply requireMember(Conference c, String userId) {
        return server().memberInfo(c.roomId, userId) != null ? null
                : Reply.error(Error.USER_NOT_EXIST, userId + " is not in room " + c.roomId);
    }

    private Reply requireOwner(Conference c, String roomId) {
        String self = server().clientUserId();
        return self == null ? notLoggedIn() : c == null ? noRoom(roomId)
                : !self.equals(c.ownerId) ? Reply.error(Error.PERMISSION_DENIED, "only the owner of " + roomId + " may do this")
                : null;
    }

    private Reply requireClientIn(Conference c, String roomId) {
        return server().clientUserId() == null ? notLoggedIn() : c == null || !clientIn(c)
                ? Reply.error(Error.USER_NOT_ENTERED, "not in room " + roomId) : null;
    }

    /** A member with role and message ban, or else the user's profile. */
    private TUIRoomDefine.UserInfo userInfo(Conference c, String userId) {
        TUIRoomDefine.UserInfo info = server().memberInfo(c.roomId, userId);
        return info != null ? info : server().profileInfo(userId);
    }

    private static boolean isOn(Attendee attendee, MediaDevice device) {
        return device == MediaDevice.MICROPHONE ? attendee.microphone
                : device == MediaDevice.CAMERA ? attendee.camera : attendee.screen;
    }

    private static void setDevice(Attendee attendee, MediaDevice device, boolean on) {
        if (device == MediaDevice.MICROPHONE) {
            attendee.microphone = on;
        } else if (device == MediaDevice.CAMERA) {
            attendee.camera = on;
        } else {
            attendee.screen = on;
        }
    }

    /** The library's DeviceType value (0 microphone, 1 camera, 2 screen) as a device, or null. */
    private static MediaDevice device(int value) {
        return value >= 0 && value < MediaDevice.values().length ? MediaDevice.values()[value] : null;
    }

    private static RequestAction action(MediaDevice device, RequestAction camera, RequestAction microphone) {
        return device == MediaDevice.CAMERA ? camera : microphone;
    }

    private boolean isClient(String userId) {
        return userId.equals(server().clientUserId());
    }

    private boolean clientIn(Conference c) {
        return c.roomId.equals(server().clientRoomId());
    }

    private Conference running(String roomId) {
        Conference c = conferences.get(roomId);
        if (c == null || !c.running) {
            throw new IllegalStateException("no running room " + roomId);
        }
        return c;
    }

    /** The RoomServer room of a conference: not listed among lives, no seats in use. */
    private static TUILiveListManager.LiveInfo roomLive(String roomId, String name, boolean messagesDisabled) {
        TUILiveListManager.LiveInfo live = new TUILiveListManager.LiveInfo();
        live.roomId = roomId;
        live.name = name;
        live.isMessageDisableForAllUser = messagesDisabled;
        live.isPublicVisible = false;
        live.isSeatEnabled = false;
        return live;
    }

    private boolean messagesDisabled(Conference c) {
        Reply reply = c.running ? server().getLiveInfo(c.roomId) : null;
        return reply != null && reply.isOk() && ((TUILiveListManager.LiveInfo) reply.value).isMessageDisableForAllUser;
    }

    // ---- the models ----

    private JSONObject userJson(String userId) {
        TUIRoomDefine.UserInfo info = server().profileInfo(userId);
        return obj("userID", info.userId, "userName", info.userName, "avatarURL", info.avatarUrl);
    }

    private JSONObject participantJson(Conference c, String userId) {
        TUIRoomDefine.UserInfo info = userInfo(c, userId);
        Attendee attendee = attendee(c, userId);
        return put(userJson(userId), "nameCard", attendee.nameCard,
                "role", info.userRole == Role.ROOM_OWNER ? 0 : info.userRole == Role.MANAGER ? 1 : 2,
                "roomStatus", 5, "microphoneStatus", attendee.microphone ? 1 : 0, "cameraStatus", attendee.camera ? 1 : 0,
                "screenShareStatus", attendee.screen ? 1 : 0, "isMessageDisabled", info.isMessageDisabled,
                "metaData", new JSONObject(attendee.metaData));
    }

    /** The room's info; its password only for its owner. */
    private JSONObject roomInfoJson(Conference c) {
        List<String> members = c.running ? server().memberIds(c.roomId) : new ArrayList<>();
        int participants = 0;
        for (String id : members) {
            participants += attendee(c, id).participant ? 1 : 0;
        }
        JSONArray attendees = new JSONArray();
        for (String id : c.attendeeIds) {
            attendees.put(userJson(id));
        }
        return obj("roomID", c.roomId, "roomName", c.name, "roomOwner", userJson(c.ownerId), "roomType", c.roomType,
                "participantCount", participants, "audienceCount", members.size() - participants,
                "createTime", c.createTime, "roomStatus", c.running ? 2 : 1, "scheduledStartTime", c.startTime,
                "scheduledEndTime", c.endTime, "startReminderInSeconds", c.reminder, "scheduleAttendees", attendees,
                "password", isClient(c.ownerId) ? c.password : null, "isAllMicrophoneDisabled", c.microphoneDisabled,
                "isAllCameraDisabled", c.cameraDisabled, "isAllMessageDisabled", messagesDisabled(c),
                "isAllScreenShareDisabled", c.screenDisabled);
    }

    private TUIRoomDefine.RoomInfo basicRoomInfo(Conference c) {
        TUIRoomDefine.RoomInfo info = new TUIRoomDefine.RoomInfo();
        TUIRoomDefine.UserInfo owner = server().profileInfo(c.ownerId);
        info.roomId = c.roomId;
        info.name = c.name;
        info.ownerId = c.ownerId;
        info.ownerName = owner.userName;
        info.ownerAvatarUrl = owner.avatarUrl;
        info.createTime = c.createTime;
        info.password = isClient(c.ownerId) ? c.password : "";
        info.memberCount = c.running ? server().memberIds(c.roomId).size() : 0;
        info.isMessageDisableForAllUser = messagesDisabled(c);
        info.isMicrophoneDisableForAllUser = c.microphoneDisabled;
        info.isCameraDisableForAllUser = c.cameraDisabled;
        info.isScreenShareDisableForAllUser = c.screenDisabled;
        return info;
    }

    private ConferenceInfo conferenceInfo(Conference c) {
        ConferenceInfo info = new ConferenceInfo();
        info.basicRoomInfo = basicRoomInfo(c);
        info.status = c.running ? ConferenceStatus.RUNNING : ConferenceStatus.NOT_STARTED;
        info.scheduleStartTime = c.startTime;
        info.scheduleEndTime = c.endTime;
        info.reminderSecondsBeforeStart = c.reminder;
        info.scheduleAttendees = new ArrayList<>(c.attendeeIds);
        return info;
    }

    private Invitation invitation(Call call) {
        Invitation invitation = new Invitation();
        invitation.inviter = server().profileInfo(call.callerId);
        invitation.invitee = server().profileInfo(call.calleeId);
        invitation.status = call.status;
        return invitation;
    }

    // ---- delivery to the client ----

    private static RoomServer server() {
        return RoomServer.getInstance();
    }

    private static TUIRoomEngine engine() {
        return TUIRoomEngine.sharedInstance();
    }

    /** A JSON event for the client (logged in), whatever room it is in. */
    private void clientEvent(String key, JSONObject data) {
        if (server().clientUserId() != null) {
            String json = data.toString();
            engine().postToObservers(o -> o.on(key, json));
        }
    }

    /** A JSON event about room c, with "roomID", for the client while it is in c. */
    private void roomEvent(Conference c, String key, Object... pairs) {
        if (clientIn(c)) {
            clientEvent(key, put(obj(pairs), "roomID", c.roomId));
        }
    }

    /** A member's participant entry changed (nothing to tell for the audience). */
    private void changed(Conference c, String userId) {
        if (attendee(c, userId).participant) {
            participantsChanged(c, REPLACE, userId);
        }
    }

    private void participantsChanged(Conference c, int mode, String userId) {
        JSONArray list = new JSONArray().put(mode == REMOVE ? obj("userID", userId) : participantJson(c, userId));
        roomEvent(c, "roomParticipantState.onParticipantListChanged", "changeMode", mode, "participantList", list);
    }

    private void audienceChanged(Conference c, int mode, String userId) {
        roomEvent(c, "roomParticipantState.onAudienceListChanged", "changeMode", mode,
                "audienceList", new JSONArray().put(userJson(userId)));
    }

    private void currentRoomChanged(Conference c) {
        roomEvent(c, "roomState.onCurrentRoomChanged", "currentRoom", roomInfoJson(c));
    }

    /** A conference list event for the client, when it owns or attends c. */
    private void scheduleEvent(Conference c, Consumer<TUIConferenceListManager.Observer> event) {
        String self = server().clientUserId();
        if (self != null && (self.equals(c.ownerId) || c.attendeeIds.contains(self))) {
            ((TUIConferenceListManager) engine().getExtension(TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER))
                    .post(event);
        }
    }

    private void callEvent(boolean toClient, Consumer<TUIConferenceInvitationManager.Observer> event) {
        if (toClient) {
            ((TUIConferenceInvitationManager) engine().getExtension(
                    TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER)).post(event);
        }
    }

    // ---- helpers ----

    private static JSONObject obj(Object... pairs) {
        return put(new JSONObject(), pairs);
    }

    /** Puts key/value pairs (a null value leaves the key out); org.json declares an exception these never raise. */
    private static JSONObject put(JSONObject json, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void check(Reply refused) {
        if (refused != null && !refused.isOk()) {
            throw new IllegalStateException(refused.error + ": " + refused.message);
        }
    }

    private static Reply notLoggedIn() {
        return Reply.error(Error.USER_NOT_LOGGED_IN, "the room engine is not logged in");
    }

    private static Reply notEntered() {
        return Reply.error(Error.USER_NOT_ENTERED, "not in a room");
    }

    private static Reply noRoom(String roomId) {
        return Reply.error(Error.ROOM_ID_NOT_EXIST, "no room " + roomId);
    }

    private static Reply denied() {
        return Reply.error(Error.PERMISSION_DENIED, "only the owner or an admin may do this");
    }

    private static Reply unsupported(MediaDevice device) {
        return Reply.error(Error.INVALID_PARAMETER, "no request or control for device " + device);
    }

    private static boolean isCursor(String cursor) {
        return cursor == null || cursor.matches("\\d*");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }
}
