// Stand-in for the call service (no vendor class): an in-memory server holding the calls with their participants and statuses, and each user's call records.
package com.tencent.cloud.tuikit.engine.call;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The one in-memory call service of the stand-in. Users are the chat service's ({@link IMServer}); the
 * client ({@link TUICallEngine}) acts as the user logged in there. Every action works for any user:
 * the engine's for the logged-in user, the public methods below for other users (tests and the example
 * host). Each change produces the observer events of every user involved; only the logged-in user's
 * reach the engine's observers, on the main looper, after the action's callback.
 */
public final class CallServer {

    // ---- error codes (this stand-in's numbering) ----
    public static final int ERR_NOT_LOGGED_IN = -3001;
    /** empty user list, the caller among the callees, unknown media type. */
    public static final int ERR_INVALID_PARAMETERS = -3002;
    /** a user the chat service does not know. */
    public static final int ERR_UNKNOWN_USER = -3003;
    /** the user is already in a call (or already in this one). */
    public static final int ERR_ALREADY_IN_CALL = -3004;
    /** the user is in no call, or the call ID is unknown. */
    public static final int ERR_NO_CALL = -3005;
    /** the action does not fit the user's status in the call (accept twice, invite before joining). */
    public static final int ERR_NOT_PERMITTED = -3006;

    private static final CallServer INSTANCE = new CallServer();

    public static CallServer getInstance() {
        return INSTANCE;
    }

    /** The service's answer to one request: code 0 means success. */
    private static final class Reply {
        final int code;
        final String desc;
        final Object value;

        Reply(int code, String desc, Object value) {
            this.code = code;
            this.desc = desc;
            this.value = value;
        }
    }

    private static final class Call {
        final String callId;
        final String inviter;
        final TUICallDefine.MediaType mediaType;
        final String roomId;
        final String chatGroupId;
        final String userData;
        final long createTime = System.currentTimeMillis();
        final List<String> inviteList = new ArrayList<>();
        /** Users in the call, with the time (ms) they joined. */
        final Map<String, Long> joined = new LinkedHashMap<>();
        /** Invited users who have not answered yet. */
        final Set<String> waiting = new LinkedHashSet<>();
        /** When the second user joined; 0 while the call is not connected. */
        long beginTime;

        Call(String callId, String inviter, TUICallDefine.MediaType mediaType, String roomId, String chatGroupId,
             String userData) {
            this.callId = callId;
            this.inviter = inviter;
            this.mediaType = mediaType;
            this.roomId = roomId;
            this.chatGroupId = chatGroupId;
            this.userData = userData;
        }

        TUICallDefine.CallObserverExtraInfo extraInfo() {
            TUICallDefine.CallObserverExtraInfo info = new TUICallDefine.CallObserverExtraInfo();
            info.roomId = new TUICommonDefine.RoomId();
            info.roomId.strRoomId = roomId;
            info.chatGroupId = chatGroupId;
            info.userData = userData;
            return info;
        }
    }

    private final Map<String, Call> calls = new HashMap<>();
    /** The call each user is in (waiting or joined). */
    private final Map<String, Call> userCalls = new HashMap<>();
    /** Each user's call records, newest first. */
    private final Map<String, List<TUICallDefine.CallRecords>> records = new HashMap<>();
    /** Events produced by the action in progress, posted after its callback. */
    private final List<Runnable> outbox = new ArrayList<>();
    private int lastId;

    private CallServer() {
    }

    // ---- test / remote actions ----

    /** Forgets all calls and records. Observers registered on the engine stay. */
    public synchronized void reset() {
        calls.clear();
        userCalls.clear();
        records.clear();
        outbox.clear();
    }

    /** Another user calls the callees; returns the new call's ID, or null when the service refuses it. */
    public synchronized String call(String callerId, List<String> calleeIdList, TUICallDefine.MediaType mediaType) {
        Reply reply = startCall(callerId, calleeIdList, mediaType, null);
        flush();
        return reply.code == 0 ? (String) reply.value : null;
    }

    /** Another user accepts the call they are invited to; returns 0 or the error code. */
    public synchronized int accept(String userId) {
        int code = doAccept(userId, null).code;
        flush();
        return code;
    }

    /** Another user rejects the call they are invited to; returns 0 or the error code. */
    public synchronized int reject(String userId) {
        int code = doReject(userId, true).code;
        flush();
        return code;
    }

    /** Another user hangs up (or cancels, or declines) their call; returns 0 or the error code. */
    public synchronized int hangup(String userId) {
        int code = doHangup(userId, true).code;
        flush();
        return code;
    }

    /**
     * The user's connection dropped and came back while in a connected call: their client gets
     * onCallBegin again. Returns whether the user was in a connected call.
     */
    public synchronized boolean reconnect(String userId) {
        final Call call = userCalls.get(userId);
        if (call == null || call.beginTime == 0 || !call.joined.containsKey(userId)) {
            return false;
        }
        notify(userId, o -> o.onCallBegin(call.callId, call.mediaType, call.extraInfo()));
        flush();
        return true;
    }

    /**
     * A user in a connected call opens or closes their camera: the others in the call get
     * onUserVideoAvailable. Returns 0 or the error code.
     */
    public synchronized int setCameraOpened(final String userId, final boolean opened) {
        Call call = joinedCall(userId);
        if (call == null) {
            return ERR_NO_CALL;
        }
        notifyOthers(call, userId, o -> o.onUserVideoAvailable(userId, opened));
        flush();
        return 0;
    }

    /** A user in a connected call speaks at this volume (0-100): the others get onUserVoiceVolumeChanged. */
    public synchronized int speak(final String userId, int volume) {
        Call call = joinedCall(userId);
        if (call == null) {
            return ERR_NO_CALL;
        }
        final Map<String, Integer> volumes = new HashMap<>();
        volumes.put(userId, volume);
        notifyOthers(call, userId, o -> o.onUserVoiceVolumeChanged(volumes));
        flush();
        return 0;
    }

    /** A user's network quality in a connected call changes: the others get onUserNetworkQualityChanged. */
    public synchronized int reportNetworkQuality(String userId, TUICommonDefine.NetworkQuality quality) {
        Call call = joinedCall(userId);
        if (call == null) {
            return ERR_NO_CALL;
        }
        TUICommonDefine.NetworkQualityInfo info = new TUICommonDefine.NetworkQualityInfo();
        info.userId = userId;
        info.quality = quality;
        final List<TUICommonDefine.NetworkQualityInfo> list = new ArrayList<>();
        list.add(info);
        notifyOthers(call, userId, o -> o.onUserNetworkQualityChanged(list));
        flush();
        return 0;
    }

    /** The call the user is in, or null. */
    public synchronized String getCallId(String userId) {
        Call call = userCalls.get(userId);
        return call == null ? null : call.callId;
    }

    // ---- requests from the client (TUICallEngine), as the logged-in user ----

    /** Whether the user is in the logged-in user's call (waiting or joined). */
    synchronized boolean isInCallWithSelf(String userId) {
        String self = IMServer.getInstance().getOnlineUserID();
        Call call = self == null ? null : userCalls.get(self);
        return call != null && call == userCalls.get(userId);
    }

    synchronized void calls(List<String> userIdList, TUICallDefine.MediaType mediaType,
                            TUICallDefine.CallParams params, TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : startCall(self, userIdList, mediaType, params));
    }

    synchronized void inviteUser(List<String> userIdList, TUICallDefine.CallParams params,
                                 TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : invite(self, userIdList, params));
    }

    synchronized void join(String callId, TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : doAccept(self, callId == null ? "" : callId));
    }

    synchronized void accept(TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : doAccept(self, null));
    }

    synchronized void reject(TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : doReject(self, true));
    }

    synchronized void hangup(TUICommonDefine.Callback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answer(callback, self == null ? notLoggedIn() : doHangup(self, true));
    }

    /** onSuccess gets the logged-in user's records (List of CallRecords), newest first. */
    synchronized void queryRecentCalls(TUICommonDefine.ValueCallback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        answerValue(callback, self == null ? notLoggedIn() : ok(new ArrayList<>(recordsOf(self))));
    }

    /** Deletes those of the logged-in user's records; onSuccess gets the IDs deleted (List of String). */
    synchronized void deleteRecordCalls(List<String> callIdList, TUICommonDefine.ValueCallback callback) {
        String self = IMServer.getInstance().getOnlineUserID();
        if (self == null) {
            answerValue(callback, notLoggedIn());
            return;
        }
        if (callIdList == null || callIdList.isEmpty()) {
            answerValue(callback, error(ERR_INVALID_PARAMETERS, "callIdList is empty"));
            return;
        }
        List<String> deleted = new ArrayList<>();
        Iterator<TUICallDefine.CallRecords> it = recordsOf(self).iterator();
        while (it.hasNext()) {
            TUICallDefine.CallRecords record = it.next();
            if (callIdList.contains(record.callId)) {
                it.remove();
                deleted.add(record.callId);
            }
        }
        answerValue(callback, ok(deleted));
    }

    // ---- the service's rules ----

    private Reply startCall(String caller, List<String> callees, TUICallDefine.MediaType mediaType,
                               TUICallDefine.CallParams params) {
        if (callees == null || callees.isEmpty()) {
            return error(ERR_INVALID_PARAMETERS, "calleeIdList is empty");
        }
        if (mediaType == null || mediaType == TUICallDefine.MediaType.Unknown) {
            return error(ERR_INVALID_PARAMETERS, "unknown media type");
        }
        if (callees.contains(caller)) {
            return error(ERR_INVALID_PARAMETERS, "a user cannot call themselves");
        }
        Reply unknown = checkUsers(callees);
        if (unknown != null) {
            return unknown;
        }
        if (userCalls.containsKey(caller)) {
            return error(ERR_ALREADY_IN_CALL, caller + " is already in a call");
        }
        String callId = "call_" + (++lastId);
        String roomId = params != null && params.roomId != null && params.roomId.strRoomId != null
                && !params.roomId.strRoomId.isEmpty() ? params.roomId.strRoomId : "room_" + lastId;
        final Call call = new Call(callId, caller, mediaType, roomId,
                params == null || params.chatGroupId == null ? "" : params.chatGroupId,
                params == null || params.userData == null ? "" : params.userData);
        calls.put(callId, call);
        call.joined.put(caller, System.currentTimeMillis());
        userCalls.put(caller, call);
        addInvitees(call, callees, params);
        if (call.waiting.isEmpty()) {
            // Every callee was busy.
            endNotConnected(call, TUICallDefine.CallEndReason.CALL_END_REASON_LINE_BUSY, callees.get(0));
        }
        return ok(callId);
    }

    private Reply invite(String user, List<String> userIds, TUICallDefine.CallParams params) {
        Call call = userCalls.get(user);
        if (call == null) {
            return error(ERR_NO_CALL, user + " is not in a call");
        }
        if (!call.joined.containsKey(user)) {
            return error(ERR_NOT_PERMITTED, "only users in the call can invite");
        }
        if (userIds == null || userIds.isEmpty()) {
            return error(ERR_INVALID_PARAMETERS, "userIdList is empty");
        }
        Reply unknown = checkUsers(userIds);
        if (unknown != null) {
            return unknown;
        }
        List<String> fresh = new ArrayList<>();
        for (String id : userIds) {
            if (!call.joined.containsKey(id) && !call.waiting.contains(id)) {
                fresh.add(id);
            }
        }
        addInvitees(call, fresh, params);
        return ok(null);
    }

    /** Invites each user (busy ones are reported as such) and starts the answer timeout. */
    private void addInvitees(final Call call, List<String> userIds, TUICallDefine.CallParams params) {
        final List<String> invited = new ArrayList<>();
        for (final String id : userIds) {
            call.inviteList.add(id);
            if (userCalls.containsKey(id)) {
                notifyJoined(call, o -> o.onUserLineBusy(id));
                continue;
            }
            call.waiting.add(id);
            userCalls.put(id, call);
            invited.add(id);
            notifyJoined(call, o -> o.onUserInviting(id));
        }
        final List<String> inviteList = new ArrayList<>(call.inviteList);
        for (String id : invited) {
            notify(id, o -> o.onCallReceived(call.callId, call.inviter, new ArrayList<>(inviteList), call.mediaType,
                    call.extraInfo()));
        }
        int timeout = params == null ? 30 : params.timeout;
        if (timeout > 0 && !invited.isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> noResponse(call, invited), timeout * 1000L);
        }
    }

    /** Accepts the call the user is invited to, or (callId given) joins that call. */
    private Reply doAccept(final String user, String callId) {
        Call call = userCalls.get(user);
        if (callId != null) {
            Call target = calls.get(callId);
            if (target == null) {
                return error(ERR_NO_CALL, "call not found: " + callId);
            }
            if (call != null && (call != target || call.joined.containsKey(user))) {
                return error(ERR_ALREADY_IN_CALL, user + " is already in a call");
            }
            call = target;
            call.waiting.add(user);
            userCalls.put(user, call);
        }
        if (call == null) {
            return error(ERR_NO_CALL, user + " is not invited to a call");
        }
        if (!call.waiting.remove(user)) {
            return error(ERR_NOT_PERMITTED, user + " has already accepted");
        }
        final Call c = call;
        for (final String other : call.joined.keySet()) {
            notify(other, o -> o.onUserJoin(user));
            notify(user, o -> o.onUserJoin(other));
        }
        call.joined.put(user, System.currentTimeMillis());
        if (call.beginTime == 0 && call.joined.size() >= 2) {
            call.beginTime = System.currentTimeMillis();
            for (String member : call.joined.keySet()) {
                notify(member, o -> o.onCallBegin(c.callId, c.mediaType, c.extraInfo()));
            }
        } else if (call.beginTime != 0) {
            notify(user, o -> o.onCallBegin(c.callId, c.mediaType, c.extraInfo()));
        }
        return ok(null);
    }

    private Reply doReject(final String user, boolean byUser) {
        final Call call = userCalls.get(user);
        if (call == null) {
            return error(ERR_NO_CALL, user + " is not invited to a call");
        }
        if (!call.waiting.remove(user)) {
            return error(ERR_NOT_PERMITTED, user + " has already accepted");
        }
        userCalls.remove(user);
        addRecord(user, call);
        final TUICallDefine.CallEndReason reason = byUser ? TUICallDefine.CallEndReason.CALL_END_REASON_REJECT
                : TUICallDefine.CallEndReason.CALL_END_REASON_NO_RESPONSE;
        notify(user, o -> o.onCallNotConnected(call.callId, call.mediaType, reason, user, call.extraInfo()));
        if (byUser) {
            notifyJoined(call, o -> o.onUserReject(user));
        } else {
            notifyJoined(call, o -> o.onUserNoResponse(user));
        }
        if (call.beginTime == 0 && call.waiting.isEmpty()) {
            endNotConnected(call, reason, user);
        }
        return ok(null);
    }

    private Reply doHangup(final String user, boolean byUser) {
        final Call call = userCalls.get(user);
        if (call == null) {
            return error(ERR_NO_CALL, user + " is not in a call");
        }
        if (call.waiting.contains(user)) {
            // Hanging up an unanswered invitation declines it.
            return doReject(user, byUser);
        }
        if (call.beginTime == 0) {
            // The caller cancels before anyone answered.
            endNotConnected(call, TUICallDefine.CallEndReason.CALL_END_REASON_CANCELED, user);
            return ok(null);
        }
        leave(call, user, user);
        notifyJoined(call, o -> o.onUserLeave(user));
        if (call.joined.size() < 2) {
            for (String member : new ArrayList<>(call.joined.keySet())) {
                leave(call, member, user);
            }
            for (String member : new ArrayList<>(call.waiting)) {
                call.waiting.remove(member);
                userCalls.remove(member);
                addRecord(member, call);
                notify(member, o -> o.onCallNotConnected(call.callId, call.mediaType,
                        TUICallDefine.CallEndReason.CALL_END_REASON_CANCELED, user, call.extraInfo()));
            }
            calls.remove(call.callId);
        }
        return ok(null);
    }

    /** A joined user leaves a connected call: their call ends (reason hangup, by byUser). */
    private void leave(final Call call, String member, final String byUser) {
        final long totalTime = addRecord(member, call);
        call.joined.remove(member);
        userCalls.remove(member);
        notify(member, o -> o.onCallEnd(call.callId, call.mediaType, TUICallDefine.CallEndReason.CALL_END_REASON_HANGUP,
                byUser, totalTime, call.extraInfo()));
        exitMediaRoom(member);
    }

    /** Ends a call that never connected: everyone still in it gets onCallNotConnected. */
    private void endNotConnected(final Call call, final TUICallDefine.CallEndReason reason, final String byUser) {
        List<String> members = new ArrayList<>(call.joined.keySet());
        members.addAll(call.waiting);
        for (String member : members) {
            userCalls.remove(member);
            addRecord(member, call);
            notify(member, o -> o.onCallNotConnected(call.callId, call.mediaType, reason, byUser, call.extraInfo()));
            if (call.joined.containsKey(member)) {
                exitMediaRoom(member);
            }
        }
        call.joined.clear();
        call.waiting.clear();
        calls.remove(call.callId);
    }

    /** The answer timeout: those still waiting get no response. */
    private synchronized void noResponse(Call call, List<String> invited) {
        for (String id : invited) {
            if (calls.get(call.callId) == call && call.waiting.contains(id)) {
                doReject(id, false);
            }
        }
        flush();
    }

    /** The connected call the user has joined, or null. */
    private Call joinedCall(String userId) {
        Call call = userCalls.get(userId);
        return call != null && call.beginTime != 0 && call.joined.containsKey(userId) ? call : null;
    }

    private Reply checkUsers(List<String> userIds) {
        for (String id : userIds) {
            if (id == null || IMServer.getInstance().getUser(id) == null) {
                return error(ERR_UNKNOWN_USER, "user not found: " + id);
            }
        }
        return null;
    }

    /** Adds the user's record of the call; returns the seconds they spent in the connected call. */
    private long addRecord(String user, Call call) {
        Long joinedAt = call.joined.get(user);
        long totalTime = joinedAt == null || call.beginTime == 0
                ? 0 : (System.currentTimeMillis() - Math.max(joinedAt, call.beginTime)) / 1000;
        TUICallDefine.CallRecords record = new TUICallDefine.CallRecords();
        record.callId = call.callId;
        record.mediaType = call.mediaType;
        record.result = user.equals(call.inviter) ? TUICallDefine.CallRecords.Result.Outgoing
                : joinedAt != null ? TUICallDefine.CallRecords.Result.Incoming
                : TUICallDefine.CallRecords.Result.Missed;
        record.inviter = call.inviter;
        record.inviteList = new ArrayList<>(call.inviteList);
        record.groupId = call.chatGroupId;
        record.beginTime = call.createTime;
        record.totalTime = totalTime;
        recordsOf(user).add(0, record);
        return totalTime;
    }

    private List<TUICallDefine.CallRecords> recordsOf(String user) {
        List<TUICallDefine.CallRecords> list = records.get(user);
        if (list == null) {
            list = new ArrayList<>();
            records.put(user, list);
        }
        return list;
    }

    // ---- delivery ----

    /** Queues an event for the user; only the logged-in user has a client to receive it. */
    private void notify(String user, final Consumer<TUICallObserver> event) {
        toClient(user, () -> TUICallEngine.createInstance(null).fire(event));
    }

    /** Queues what the user's client does; only the logged-in user has one. */
    private void toClient(String user, Runnable delivery) {
        if (user != null && user.equals(IMServer.getInstance().getOnlineUserID())) {
            outbox.add(delivery);
        }
    }

    /**
     * A joined user's call has ended: their client leaves the call's media room, the shared media engine's
     * (where its transcription robot runs), after the end event.
     */
    private void exitMediaRoom(String user) {
        toClient(user, () -> TRTCCloud.sharedInstance(null).exitRoom());
    }

    private void notifyJoined(Call call, Consumer<TUICallObserver> event) {
        for (String member : call.joined.keySet()) {
            notify(member, event);
        }
    }

    private void notifyOthers(Call call, String userId, Consumer<TUICallObserver> event) {
        for (String member : call.joined.keySet()) {
            if (!member.equals(userId)) {
                notify(member, event);
            }
        }
    }

    private void answer(final TUICommonDefine.Callback callback, final Reply result) {
        if (callback != null) {
            post(() -> {
                if (result.code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(result.code, result.desc);
                }
            });
        }
        flush();
    }

    private void answerValue(final TUICommonDefine.ValueCallback callback, final Reply result) {
        if (callback != null) {
            post(() -> {
                if (result.code == 0) {
                    callback.onSuccess(result.value);
                } else {
                    callback.onError(result.code, result.desc);
                }
            });
        }
    }

    private void flush() {
        for (Runnable event : outbox) {
            post(event);
        }
        outbox.clear();
    }

    private static void post(Runnable r) {
        // A new Handler each time: the main looper can be replaced between Robolectric tests.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Reply ok(Object value) {
        return new Reply(0, "", value);
    }

    private static Reply error(int code, String desc) {
        return new Reply(code, desc, null);
    }

    private static Reply notLoggedIn() {
        return error(ERR_NOT_LOGGED_IN, "not logged in");
    }
}
