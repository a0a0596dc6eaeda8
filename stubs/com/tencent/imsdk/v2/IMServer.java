// Stand-in for the chat SDK's service side (no vendor class): an in-memory server holding users, profiles, the client's session, reported experimental data, friends, friend applications, blacklists, groups with their members and join requests.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one in-memory chat service of the stand-in. V2TIMManager (the client) sends its requests
 * here; the answers come from this state only. Tests and the example host act as the service or
 * as other users through the public methods below.
 */
public final class IMServer {

    // ---- error codes answered by the stand-in (client and server side) ----
    /** login (or another request needing the SDK) before a successful initSDK. */
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    /** the request needs a logged-in user and there is none. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    /** callExperimentalAPI with an api name the service does not know. */
    public static final int ERR_UNSUPPORTED_API = 6016;
    /** a missing or malformed parameter (empty userID/userSig, empty user list, bad JSON, ...). */
    public static final int ERR_INVALID_PARAMETERS = 6017;
    /** login with a userSig the service has expired. */
    public static final int ERR_USER_SIG_EXPIRED = 6206;
    /** the requested user is not registered. */
    public static final int ERR_UNKNOWN_USER = 20003;
    /** addFriend: the two are friends already. */
    public static final int ERR_ALREADY_FRIEND = 30001;
    /** deleteFromFriendList / setFriendInfo: the user is not in the caller's friend list. */
    public static final int ERR_NOT_FRIEND = 30002;
    /** addFriend: the caller has the user in its blacklist. */
    public static final int ERR_IN_SELF_BLACKLIST = 30003;
    /** addFriend: the user has the caller in its blacklist. */
    public static final int ERR_IN_OTHER_BLACKLIST = 30004;
    /** addFriend: the user's allowType refuses every friend request. */
    public static final int ERR_FRIEND_REQUEST_DENIED = 30005;
    /** addToBlackList: already there. */
    public static final int ERR_ALREADY_IN_BLACKLIST = 30006;
    /** deleteFromBlackList: not there. */
    public static final int ERR_NOT_IN_BLACKLIST = 30007;
    /** accept/refuse an application that does not exist (or no longer does). */
    public static final int ERR_NO_APPLICATION = 30008;
    /** the group does not exist (or was dismissed). */
    public static final int ERR_GROUP_NOT_FOUND = 10001;
    /** the caller (or the named user) is not a member of the group. */
    public static final int ERR_NOT_GROUP_MEMBER = 10002;
    /** the caller's role does not allow this (e.g. an ordinary member kicking, an admin muting the owner). */
    public static final int ERR_NO_GROUP_PERMISSION = 10003;
    /** join or invite a user who is a member already. */
    public static final int ERR_ALREADY_GROUP_MEMBER = 10004;
    /** createGroup with a groupID in use. */
    public static final int ERR_GROUP_ID_IN_USE = 10005;
    /** the owner quits its own group (it must transfer or dismiss it). */
    public static final int ERR_OWNER_CANNOT_QUIT = 10006;
    /** joinGroup on a group whose join option forbids joining. */
    public static final int ERR_JOIN_FORBIDDEN = 10007;
    /** accept/refuse a join request someone handled already. */
    public static final int ERR_APPLICATION_HANDLED = 10008;

    /** Members per page of getGroupMemberList. */
    public static final int MEMBER_PAGE_SIZE = 50;

    /** The service's answer to one request: code 0 means success. */
    static final class Reply {
        final int code;
        final String desc;
        final Object value;

        private Reply(int code, String desc, Object value) {
            this.code = code;
            this.desc = desc;
            this.value = value;
        }

        static Reply ok(Object value) {
            return new Reply(0, "", value);
        }

        static Reply error(int code, String desc) {
            return new Reply(code, desc, null);
        }

        boolean isOk() {
            return code == 0;
        }
    }

    private static final IMServer INSTANCE = new IMServer();

    public static IMServer getInstance() {
        return INSTANCE;
    }

    private final Map<String, V2TIMUserFullInfo> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> expiredSigs = new HashMap<>();
    private final List<Long> reportedFeatures = new ArrayList<>();
    private Integer uiPlatform;
    /** The user the (single) client is logged in as, or null. */
    private String onlineUserID;
    private String onlineUserSig;

    /** owner -> (friend -> owner's remark for the friend), in the order they were added. */
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    private final List<FriendApplication> friendApplications = new ArrayList<>();
    /** owner -> (peer -> receive option for one-to-one messages). */
    private final Map<String, Map<String, Integer>> c2cReceiveOpts = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<GroupApplication> groupApplications = new ArrayList<>();
    private final Map<String, Integer> unreadGroupApplications = new HashMap<>();
    private int lastGroupNumber;
    /** Events for the client, posted after the answer to the request that caused them. */
    private final List<Runnable> outbox = new ArrayList<>();

    private static final class FriendApplication {
        final String from;
        final String to;
        final String source;
        final String wording;
        final String remark;
        final long time;
        boolean read;

        FriendApplication(String from, String to, String source, String wording, String remark, long time) {
            this.from = from;
            this.to = to;
            this.source = source;
            this.wording = wording;
            this.remark = remark;
            this.time = time;
        }
    }

    private static final class Group {
        final String id;
        final String type;
        String name;
        String faceUrl = "";
        String notification = "";
        String owner;
        int addOpt;
        int approveOpt;
        boolean allMuted;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new LinkedHashMap<>();

        Group(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    private static final class Member {
        int role;
        String nameCard = "";
        long muteUntil;
        int recvOpt;

        Member(int role) {
            this.role = role;
        }
    }

    private static final class GroupApplication {
        final String groupID;
        final String from;
        final String message;
        final long time;
        String handledBy;
        String handledMsg = "";
        boolean agreed;

        GroupApplication(String groupID, String from, String message, long time) {
            this.groupID = groupID;
            this.from = from;
            this.message = message;
            this.time = time;
        }
    }

    /** One event for the client's listeners of one kind. */
    private interface Notice<L> {
        void send(L listener);
    }

    private IMServer() {
    }

    // ---- test / remote actions ----

    /**
     * Clears all service state (users, session, reports) and returns the client to "not
     * initialized, not logged in". Listeners registered on the client stay registered, since the
     * project registers some of them once per process.
     */
    public void reset() {
        synchronized (this) {
            users.clear();
            expiredSigs.clear();
            reportedFeatures.clear();
            uiPlatform = null;
            onlineUserID = null;
            onlineUserSig = null;
            friends.clear();
            blacklists.clear();
            friendApplications.clear();
            c2cReceiveOpts.clear();
            groups.clear();
            groupApplications.clear();
            unreadGroupApplications.clear();
            lastGroupNumber = 0;
            outbox.clear();
        }
        V2TIMManager.getInstance().resetClient();
    }

    /**
     * Registers another user (or renames an existing one) and returns a copy of its profile.
     */
    public synchronized V2TIMUserFullInfo addUser(String userID, String nickName) {
        if (userID == null || userID.isEmpty()) {
            throw new IllegalArgumentException("userID must not be empty");
        }
        V2TIMUserFullInfo info = registerIfAbsent(userID);
        V2TIMUserFullInfo request = new V2TIMUserFullInfo();
        request.setNickname(nickName == null ? "" : nickName);
        info.mergeFrom(request);
        return info.copy();
    }

    /** A copy of the stored profile, or null for an unknown user. */
    public synchronized V2TIMUserFullInfo getUser(String userID) {
        V2TIMUserFullInfo info = users.get(userID);
        return info == null ? null : info.copy();
    }

    /** The user the client is logged in as, or null. */
    public synchronized String getOnlineUserID() {
        return onlineUserID;
    }

    /** UIComponentType values received through "reportTUIFeatureUsage", in arrival order. */
    public synchronized List<Long> getReportedFeatureUsage() {
        return new ArrayList<>(reportedFeatures);
    }

    /** The value received through "setUIPlatform", or null if none was. */
    public synchronized Integer getUIPlatform() {
        return uiPlatform;
    }

    /**
     * The service logs the user out (e.g. a login elsewhere). If the client is logged in as that
     * user, its session ends and its SDK listeners get onKickedOffline. Returns whether it was.
     */
    public boolean kickOffline(String userID) {
        synchronized (this) {
            if (userID == null || !userID.equals(onlineUserID)) {
                return false;
            }
            onlineUserID = null;
            onlineUserSig = null;
        }
        V2TIMManager.getInstance().notifyKickedOffline();
        return true;
    }

    /**
     * The userSig of the client logged in as that user expires: its session ends, that userSig is
     * refused from now on, and its SDK listeners get onUserSigExpired. Returns whether the client
     * was logged in as that user.
     */
    public boolean expireUserSig(String userID) {
        synchronized (this) {
            if (userID == null || !userID.equals(onlineUserID)) {
                return false;
            }
            Set<String> sigs = expiredSigs.get(userID);
            if (sigs == null) {
                sigs = new HashSet<>();
                expiredSigs.put(userID, sigs);
            }
            sigs.add(onlineUserSig);
            onlineUserID = null;
            onlineUserSig = null;
        }
        V2TIMManager.getInstance().notifyUserSigExpired();
        return true;
    }

    /**
     * Another user asks to add toUserID as a friend, by the same rules as the client's addFriend:
     * friends at once if the addressee allows anyone, a pending application it is told of if it
     * needs to confirm. Returns 0 or the reason it was refused (ERR_...).
     */
    public int sendFriendApplication(String fromUserID, String toUserID, String addWording) {
        int code;
        synchronized (this) {
            code = users.containsKey(fromUserID)
                    ? requestFriend(fromUserID, toUserID, addWording, "", "", V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH).getResultCode()
                    : ERR_UNKNOWN_USER;
        }
        deliverEvents();
        return code;
    }

    /** Another user creates a group it owns (groupType as in V2TIMGroupInfo). Returns 0 or ERR_.... */
    public int createGroup(String ownerUserID, String groupID, String groupType, String groupName) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupID);
        info.setGroupType(groupType);
        info.setGroupName(groupName);
        return remote(ownerUserID, () -> createGroup(ownerUserID, info, null));
    }

    /** Another user joins the group, or asks to if it needs approval. Returns 0 or ERR_.... */
    public int joinGroup(String userID, String groupID, String message) {
        return remote(userID, () -> join(userID, groupID, message));
    }

    /** Another user leaves the group. Returns 0 or ERR_.... */
    public int quitGroup(String userID, String groupID) {
        return remote(userID, () -> quit(userID, groupID));
    }

    /** A member sets (adds or replaces) group attributes; members are told the whole new set. Returns 0 or ERR_.... */
    public int setGroupAttributes(String userID, String groupID, Map<String, String> attributes) {
        return remote(userID, () -> {
            Group g = groups.get(groupID);
            Reply check = checkMember(g, groupID, userID);
            if (check != null) {
                return check;
            }
            g.attributes.putAll(attributes);
            final Map<String, String> all = new LinkedHashMap<>(g.attributes);
            toGroupMembers(g, l -> l.onGroupAttributeChanged(groupID, new LinkedHashMap<>(all)));
            return Reply.ok(null);
        });
    }

    private interface Request {
        Reply run();
    }

    private int remote(String userID, Request request) {
        Reply reply;
        synchronized (this) {
            reply = users.containsKey(userID) ? request.run() : Reply.error(ERR_UNKNOWN_USER, "user not found: " + userID);
        }
        deliverEvents();
        return reply.code;
    }

    /** Posts the queued events to the main looper (after the answer the client posted). */
    void deliverEvents() {
        List<Runnable> events;
        synchronized (this) {
            events = new ArrayList<>(outbox);
            outbox.clear();
        }
        for (Runnable event : events) {
            V2TIMManager.postToMain(event);
        }
    }

    // ---- requests from the client (V2TIMManager) ----

    synchronized Reply login(String userID, String userSig) {
        Set<String> expired = expiredSigs.get(userID);
        if (expired != null && expired.contains(userSig)) {
            return Reply.error(ERR_USER_SIG_EXPIRED, "userSig expired, get a new one");
        }
        // First login of an unknown user registers it with an empty profile.
        registerIfAbsent(userID);
        onlineUserID = userID;
        onlineUserSig = userSig;
        return Reply.ok(null);
    }

    synchronized Reply logout() {
        onlineUserID = null;
        onlineUserSig = null;
        return Reply.ok(null);
    }

    synchronized Reply getUsersInfo(List<String> userIDList) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        if (userIDList == null || userIDList.isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "userIDList is empty");
        }
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMUserFullInfo info = id == null ? null : users.get(id);
            if (info == null) {
                return Reply.error(ERR_UNKNOWN_USER, "user not found: " + id);
            }
            result.add(info.copy());
        }
        return Reply.ok(result);
    }

    /** On success the value is a copy of the full updated profile. */
    synchronized Reply setSelfInfo(V2TIMUserFullInfo request) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        if (request == null) {
            return Reply.error(ERR_INVALID_PARAMETERS, "info is null");
        }
        V2TIMUserFullInfo self = registerIfAbsent(onlineUserID);
        self.mergeFrom(request);
        return Reply.ok(self.copy());
    }

    /** "reportTUIFeatureUsage" (JSON string with a numeric UIComponentType) and "setUIPlatform" (a number). */
    synchronized Reply callExperimentalAPI(String api, Object param) {
        if (!"reportTUIFeatureUsage".equals(api) && !"setUIPlatform".equals(api)) {
            return Reply.error(ERR_UNSUPPORTED_API, "unsupported experimental api: " + api);
        }
        // The UI platform is a local setting of the client, so it may be set before login.
        if ("setUIPlatform".equals(api)) {
            if (!(param instanceof Number)) {
                return Reply.error(ERR_INVALID_PARAMETERS, "setUIPlatform needs a number, got: " + param);
            }
            uiPlatform = ((Number) param).intValue();
            return Reply.ok(uiPlatform);
        }
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        if (!(param instanceof String)) {
            return Reply.error(ERR_INVALID_PARAMETERS, "reportTUIFeatureUsage needs a JSON string, got: " + param);
        }
        long featureID;
        try {
            JSONObject json = new JSONObject((String) param);
            Object type = json.opt("UIComponentType");
            if (!(type instanceof Number)) {
                return Reply.error(ERR_INVALID_PARAMETERS, "UIComponentType missing or not a number: " + param);
            }
            featureID = ((Number) type).longValue();
        } catch (JSONException e) {
            return Reply.error(ERR_INVALID_PARAMETERS, "invalid JSON: " + param);
        }
        reportedFeatures.add(featureID);
        return Reply.ok(featureID);
    }

    // ---- friends and blacklist (V2TIMFriendshipManager) ----

    synchronized Reply getFriendList() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : friendsOf(me).keySet()) {
            list.add(friendInfo(me, id));
        }
        return Reply.ok(list);
    }

    synchronized Reply getFriendsInfo(List<String> userIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMFriendInfoResult> list = new ArrayList<>();
        for (String id : userIDList) {
            list.add(users.containsKey(id)
                    ? new V2TIMFriendInfoResult(0, "", relation(me, id), friendInfo(me, id))
                    : new V2TIMFriendInfoResult(ERR_UNKNOWN_USER, "user not found: " + id, 0, null));
        }
        return Reply.ok(list);
    }

    /** checkType BOTH reports both sides (resultType 0-3); any other checks the caller's list only (0 or 1). */
    synchronized Reply checkFriend(List<String> userIDList, int checkType) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMFriendCheckResult> list = new ArrayList<>();
        for (String id : userIDList) {
            if (!users.containsKey(id)) {
                list.add(new V2TIMFriendCheckResult(id, ERR_UNKNOWN_USER, "user not found: " + id, 0));
            } else {
                int relation = relation(me, id);
                list.add(new V2TIMFriendCheckResult(id, 0, "",
                        checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH ? relation : relation & 1));
            }
        }
        return Reply.ok(list);
    }

    synchronized Reply addFriend(V2TIMFriendAddApplication request) {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        if (request == null || request.getUserID() == null || request.getUserID().isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "userID is empty");
        }
        return Reply.ok(requestFriend(me, request.getUserID(), request.getAddWording(), request.getAddSource(),
                request.getFriendRemark(), request.getAddType()));
    }

    /** Removes the users from the caller's list (and the caller from theirs for type BOTH). */
    synchronized Reply deleteFromFriendList(List<String> userIDList, int deleteType) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        for (final String id : userIDList) {
            if (friendsOf(me).remove(id) == null) {
                results.add(new V2TIMFriendOperationResult(id, ERR_NOT_FRIEND, "not a friend: " + id));
                continue;
            }
            deleted.add(id);
            results.add(new V2TIMFriendOperationResult(id, 0, ""));
            if (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && friendsOf(id).remove(me) != null) {
                toFriendListeners(id, l -> l.onFriendListDeleted(new ArrayList<>(Arrays.asList(me))));
            }
        }
        if (!deleted.isEmpty()) {
            toFriendListeners(me, l -> l.onFriendListDeleted(new ArrayList<>(deleted)));
        }
        return Reply.ok(results);
    }

    synchronized Reply getFriendApplicationList() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        List<V2TIMFriendApplication> list = new ArrayList<>();
        int unread = 0;
        for (FriendApplication a : friendApplications) {
            if (a.to.equals(me) || a.from.equals(me)) {
                list.add(viewOf(a, me));
            }
            if (a.to.equals(me) && !a.read) {
                unread++;
            }
        }
        return Reply.ok(new V2TIMFriendApplicationResult(unread, list));
    }

    synchronized Reply setFriendApplicationRead() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        for (FriendApplication a : friendApplications) {
            if (a.to.equals(me)) {
                a.read = true;
            }
        }
        toFriendListeners(me, V2TIMFriendshipListener::onFriendApplicationListRead);
        return Reply.ok(null);
    }

    /** The applicant gets the caller as a friend; with AGREE_AND_ADD the caller gets the applicant too. */
    synchronized Reply acceptFriendApplication(V2TIMFriendApplication application, int responseType) {
        String me = onlineUserID;
        FriendApplication a = me == null ? null : takeApplication(me, application);
        if (a == null) {
            return me == null ? notLoggedIn() : noApplication(application);
        }
        addToFriends(a.from, me, a.remark);
        if (responseType == V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD) {
            addToFriends(me, a.from, "");
        }
        return Reply.ok(new V2TIMFriendOperationResult(a.from, 0, ""));
    }

    synchronized Reply refuseFriendApplication(V2TIMFriendApplication application) {
        String me = onlineUserID;
        FriendApplication a = me == null ? null : takeApplication(me, application);
        if (a == null) {
            return me == null ? notLoggedIn() : noApplication(application);
        }
        return Reply.ok(new V2TIMFriendOperationResult(a.from, 0, ""));
    }

    /** Sets the caller's remark for a friend (when the request's remark is non-null). */
    synchronized Reply setFriendInfo(V2TIMFriendInfo info) {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        if (info == null || info.getUserID() == null || !friendsOf(me).containsKey(info.getUserID())) {
            return Reply.error(ERR_NOT_FRIEND, "not a friend: " + (info == null ? null : info.getUserID()));
        }
        if (info.getFriendRemark() != null) {
            friendsOf(me).put(info.getUserID(), info.getFriendRemark());
        }
        final V2TIMFriendInfo changed = friendInfo(me, info.getUserID());
        toFriendListeners(me, l -> l.onFriendInfoChanged(new ArrayList<>(Arrays.asList(changed))));
        return Reply.ok(null);
    }

    synchronized Reply getBlackList() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : blacklistOf(me)) {
            list.add(friendInfo(me, id));
        }
        return Reply.ok(list);
    }

    /** Blacklisting keeps friendships; it stops friend requests between the two. */
    synchronized Reply addToBlackList(List<String> userIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        final List<V2TIMFriendInfo> added = new ArrayList<>();
        for (String id : userIDList) {
            if (!users.containsKey(id) || me.equals(id)) {
                results.add(new V2TIMFriendOperationResult(id, me.equals(id) ? ERR_INVALID_PARAMETERS : ERR_UNKNOWN_USER,
                        "cannot blacklist: " + id));
            } else if (!blacklistOf(me).add(id)) {
                results.add(new V2TIMFriendOperationResult(id, ERR_ALREADY_IN_BLACKLIST, "already in the blacklist: " + id));
            } else {
                added.add(friendInfo(me, id));
                results.add(new V2TIMFriendOperationResult(id, 0, ""));
            }
        }
        if (!added.isEmpty()) {
            toFriendListeners(me, l -> l.onBlackListAdd(new ArrayList<>(added)));
        }
        return Reply.ok(results);
    }

    synchronized Reply deleteFromBlackList(List<String> userIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        for (String id : userIDList) {
            if (blacklistOf(me).remove(id)) {
                deleted.add(id);
                results.add(new V2TIMFriendOperationResult(id, 0, ""));
            } else {
                results.add(new V2TIMFriendOperationResult(id, ERR_NOT_IN_BLACKLIST, "not in the blacklist: " + id));
            }
        }
        if (!deleted.isEmpty()) {
            toFriendListeners(me, l -> l.onBlackListDeleted(new ArrayList<>(deleted)));
        }
        return Reply.ok(results);
    }

    // ---- receive options (V2TIMMessageManager) ----

    synchronized Reply setC2CReceiveMessageOpt(List<String> userIDList, int opt) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check == null && (opt < 0 || opt > 4)) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "unknown receive option: " + opt);
        }
        for (int i = 0; check == null && i < userIDList.size(); i++) {
            if (!users.containsKey(userIDList.get(i))) {
                check = Reply.error(ERR_UNKNOWN_USER, "user not found: " + userIDList.get(i));
            }
        }
        if (check != null) {
            return check;
        }
        for (String id : userIDList) {
            c2cReceiveOpts.computeIfAbsent(me, k -> new HashMap<>()).put(id, opt);
        }
        return Reply.ok(null);
    }

    synchronized Reply getC2CReceiveMessageOpt(List<String> userIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, userIDList);
        if (check != null) {
            return check;
        }
        Map<String, Integer> opts = c2cReceiveOpts.getOrDefault(me, new HashMap<>());
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            list.add(new V2TIMReceiveMessageOptInfo(id, opts.getOrDefault(id, 0)));
        }
        return Reply.ok(list);
    }

    synchronized Reply setGroupReceiveMessageOpt(String groupID, int opt) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkMember(g, groupID, me);
        if (check != null) {
            return check;
        }
        if (opt < 0 || opt > 4) {
            return Reply.error(ERR_INVALID_PARAMETERS, "unknown receive option: " + opt);
        }
        g.members.get(me).recvOpt = opt;
        return Reply.ok(null);
    }

    // ---- groups (V2TIMGroupManager, V2TIMManager) ----

    /** Needs a type and a name; the members named must exist. The value is the (possibly new) group ID. */
    synchronized Reply createGroup(String owner, V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList) {
        if (owner == null) {
            return notLoggedIn();
        }
        if (info == null || !GROUP_TYPES.contains(info.getGroupType())) {
            return Reply.error(ERR_INVALID_PARAMETERS, "unknown group type: " + (info == null ? null : info.getGroupType()));
        }
        if (info.getGroupName() == null || info.getGroupName().isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "groupName is empty");
        }
        String id = info.getGroupID();
        if (id != null && !id.isEmpty() && groups.containsKey(id)) {
            return Reply.error(ERR_GROUP_ID_IN_USE, "group ID in use: " + id);
        }
        for (V2TIMCreateGroupMemberInfo m : memberList == null ? new ArrayList<V2TIMCreateGroupMemberInfo>() : memberList) {
            if (!users.containsKey(m.getUserID())) {
                return Reply.error(ERR_UNKNOWN_USER, "user not found: " + m.getUserID());
            }
        }
        while (id == null || id.isEmpty() || groups.containsKey(id)) {
            id = "group_" + (++lastGroupNumber);
        }
        // Defaults: work groups are joined by invitation and any member invites; the others take
        // requests (public: approved by an admin) and only admins invite.
        Group g = new Group(id, info.getGroupType());
        g.name = info.getGroupName();
        g.addOpt = info.isSet(V2TIMGroupInfo.FIELD_ADD_OPT) ? info.getGroupAddOpt()
                : "Work".equals(g.type) ? 0 : "Public".equals(g.type) ? 1 : 2;
        g.approveOpt = info.isSet(V2TIMGroupInfo.FIELD_APPROVE_OPT) ? info.getGroupApproveOpt() : "Work".equals(g.type) ? 2 : 1;
        if (info.getFaceUrl() != null) {
            g.faceUrl = info.getFaceUrl();
        }
        g.owner = owner;
        g.members.put(owner, new Member(V2TIMGroupMemberFullInfo.ROLE_OWNER));
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo m : memberList) {
                if (!g.members.containsKey(m.getUserID())) {
                    g.members.put(m.getUserID(), new Member(m.getRole() == V2TIMGroupMemberFullInfo.ROLE_ADMIN
                            ? V2TIMGroupMemberFullInfo.ROLE_ADMIN : V2TIMGroupMemberFullInfo.ROLE_MEMBER));
                }
            }
        }
        groups.put(id, g);
        final String groupID = id;
        toGroupListeners(owner, l -> l.onGroupCreated(groupID));
        return Reply.ok(id);
    }

    synchronized Reply getJoinedGroupList() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me)) {
                list.add(groupInfo(g, me));
            }
        }
        return Reply.ok(list);
    }

    synchronized Reply getGroupsInfo(List<String> groupIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, groupIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMGroupInfoResult> list = new ArrayList<>();
        for (String id : groupIDList) {
            Group g = groups.get(id);
            list.add(g == null ? new V2TIMGroupInfoResult(ERR_GROUP_NOT_FOUND, "group not found: " + id, null)
                    : new V2TIMGroupInfoResult(0, "", groupInfo(g, me)));
        }
        return Reply.ok(list);
    }

    /** The owner or an admin changes the fields set on info; members are told what changed. */
    synchronized Reply setGroupInfo(V2TIMGroupInfo info) {
        String me = onlineUserID;
        String id = info == null ? null : info.getGroupID();
        Group g = groups.get(id);
        Reply check = checkAdmin(g, id, me);
        if (check != null) {
            return check;
        }
        for (int opt : new int[] {info.getGroupAddOpt(), info.getGroupApproveOpt()}) {
            if (opt < 0 || opt > 2) {
                return Reply.error(ERR_INVALID_PARAMETERS, "unknown group option: " + opt);
            }
        }
        final List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (info.isSet(V2TIMGroupInfo.FIELD_NAME)) {
            g.name = info.getGroupName();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_NAME, g.name));
        }
        if (info.isSet(V2TIMGroupInfo.FIELD_NOTIFICATION)) {
            g.notification = info.getNotification();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_NOTIFICATION, g.notification));
        }
        if (info.isSet(V2TIMGroupInfo.FIELD_FACE_URL)) {
            g.faceUrl = info.getFaceUrl();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_FACE_URL, g.faceUrl));
        }
        if (info.isSet(V2TIMGroupInfo.FIELD_ADD_OPT)) {
            g.addOpt = info.getGroupAddOpt();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_ADD_OPT, String.valueOf(g.addOpt)));
        }
        if (info.isSet(V2TIMGroupInfo.FIELD_APPROVE_OPT)) {
            g.approveOpt = info.getGroupApproveOpt();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_APPROVE_OPT, String.valueOf(g.approveOpt)));
        }
        if (!changes.isEmpty()) {
            toGroupMembers(g, l -> l.onGroupInfoChanged(g.id, new ArrayList<>(changes)));
        }
        return Reply.ok(null);
    }

    /** keys null: all attributes; otherwise those of the keys that are set. */
    synchronized Reply getGroupAttributes(String groupID, List<String> keys) {
        Group g = groups.get(groupID);
        Reply check = checkMember(g, groupID, onlineUserID);
        if (check != null) {
            return check;
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : g.attributes.entrySet()) {
            if (keys == null || keys.contains(e.getKey())) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return Reply.ok(result);
    }

    /** Only the owner, to another member; the old owner becomes an ordinary member. */
    synchronized Reply transferGroupOwner(String groupID, final String newOwnerID) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkOwner(g, groupID, me);
        if (check == null && !g.members.containsKey(newOwnerID)) {
            check = Reply.error(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID + ": " + newOwnerID);
        }
        if (check != null) {
            return check;
        }
        if (newOwnerID.equals(me)) {
            return Reply.error(ERR_INVALID_PARAMETERS, "already the owner");
        }
        g.members.get(me).role = V2TIMGroupMemberFullInfo.ROLE_MEMBER;
        g.members.get(newOwnerID).role = V2TIMGroupMemberFullInfo.ROLE_OWNER;
        g.owner = newOwnerID;
        toGroupMembers(g, l -> l.onGroupInfoChanged(groupID, new ArrayList<>(Arrays.asList(
                new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_OWNER, newOwnerID)))));
        return Reply.ok(null);
    }

    /** Joins at once if the group lets anyone in; files a request to its admins if it needs approval. */
    synchronized Reply join(final String userID, final String groupID, final String message) {
        if (userID == null) {
            return notLoggedIn();
        }
        final Group g = groups.get(groupID);
        if (g == null) {
            return groupNotFound(groupID);
        }
        if (g.members.containsKey(userID)) {
            return Reply.error(ERR_ALREADY_GROUP_MEMBER, "already a member of " + groupID);
        }
        if (g.addOpt == 0) {
            return Reply.error(ERR_JOIN_FORBIDDEN, "group " + groupID + " can be joined by invitation only");
        }
        if (g.addOpt == 2) {
            enterGroup(g, userID);
            return Reply.ok(null);
        }
        for (Iterator<GroupApplication> it = groupApplications.iterator(); it.hasNext(); ) {
            GroupApplication a = it.next();
            if (a.groupID.equals(groupID) && a.from.equals(userID) && a.handledBy == null) {
                it.remove();
            }
        }
        groupApplications.add(new GroupApplication(groupID, userID, message == null ? "" : message, now()));
        final V2TIMGroupMemberInfo applicant = new V2TIMGroupMemberInfo(users.get(userID).copy(), "");
        for (Map.Entry<String, Member> e : g.members.entrySet()) {
            if (e.getValue().role != V2TIMGroupMemberFullInfo.ROLE_MEMBER) {
                unreadGroupApplications.merge(e.getKey(), 1, Integer::sum);
                toGroupListeners(e.getKey(), l -> l.onReceiveJoinApplication(groupID, applicant, message));
            }
        }
        return Reply.ok(null);
    }

    synchronized Reply quit(final String userID, final String groupID) {
        Group g = groups.get(groupID);
        Reply check = checkMember(g, groupID, userID);
        if (check != null) {
            return check;
        }
        if (userID.equals(g.owner)) {
            return Reply.error(ERR_OWNER_CANNOT_QUIT, "the owner cannot quit " + groupID + "; transfer or dismiss it");
        }
        final V2TIMGroupMemberInfo leaving = memberInfo(g, userID);
        g.members.remove(userID);
        toGroupMembers(g, l -> l.onMemberLeave(groupID, leaving));
        toGroupListeners(userID, l -> l.onQuitFromGroup(groupID));
        return Reply.ok(null);
    }

    synchronized Reply dismissGroup(final String groupID) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkOwner(g, groupID, me);
        if (check != null) {
            return check;
        }
        final V2TIMGroupMemberInfo op = memberInfo(g, me);
        toGroupMembers(g, l -> l.onGroupDismissed(groupID, op));
        groups.remove(groupID);
        groupApplications.removeIf(a -> a.groupID.equals(groupID));
        return Reply.ok(null);
    }

    /** Join requests of the groups the caller owns or administers, handled ones included. */
    synchronized Reply getGroupApplicationList() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        List<V2TIMGroupApplication> list = new ArrayList<>();
        for (GroupApplication a : groupApplications) {
            Member m = groups.get(a.groupID).members.get(me);
            if (m != null && m.role != V2TIMGroupMemberFullInfo.ROLE_MEMBER) {
                list.add(new V2TIMGroupApplication(a.groupID, users.get(a.from).copy(), "", a.time, a.message,
                        a.handledMsg, a.handledBy == null ? 0 : a.handledBy.equals(me) ? 2 : 1, a.agreed ? 1 : 0, 0));
            }
        }
        return Reply.ok(new V2TIMGroupApplicationResult(unreadGroupApplications.getOrDefault(me, 0), list));
    }

    synchronized Reply setGroupApplicationRead() {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        unreadGroupApplications.remove(me);
        return Reply.ok(null);
    }

    /** The owner or an admin handles the applicant's pending request; the applicant is told. */
    synchronized Reply handleGroupApplication(V2TIMGroupApplication application, final String reason, final boolean agree) {
        final String me = onlineUserID;
        final String groupID = application == null ? null : application.getGroupID();
        Group g = groups.get(groupID);
        Reply check = checkAdmin(g, groupID, me);
        if (check != null) {
            return check;
        }
        GroupApplication found = null;
        for (GroupApplication a : groupApplications) {
            if (a.groupID.equals(groupID) && a.from.equals(application.getFromUser())
                    && (found == null || found.handledBy != null)) {
                found = a;
            }
        }
        if (found == null) {
            return Reply.error(ERR_NO_APPLICATION, "no request from " + application.getFromUser() + " to join " + groupID);
        }
        if (found.handledBy != null) {
            return Reply.error(ERR_APPLICATION_HANDLED, "the request was handled by " + found.handledBy);
        }
        found.handledBy = me;
        found.handledMsg = reason == null ? "" : reason;
        found.agreed = agree;
        if (agree && !g.members.containsKey(found.from)) {
            enterGroup(g, found.from);
        }
        final V2TIMGroupMemberInfo op = memberInfo(g, me);
        toGroupListeners(found.from, l -> l.onApplicationProcessed(groupID, op, agree, reason));
        return Reply.ok(null);
    }

    /** Any member may invite if the group's invite option is 2, otherwise the owner and admins. */
    synchronized Reply inviteUserToGroup(final String groupID, List<String> userIDList) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = g != null && g.approveOpt == 2 ? checkMember(g, groupID, me) : checkAdmin(g, groupID, me);
        if (check == null) {
            check = checkList(me, userIDList);
        }
        if (check != null) {
            return check;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        final List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
        for (String id : userIDList) {
            int code = !users.containsKey(id) ? ERR_UNKNOWN_USER : g.members.containsKey(id) ? ERR_ALREADY_GROUP_MEMBER : 0;
            if (code == 0) {
                g.members.put(id, new Member(V2TIMGroupMemberFullInfo.ROLE_MEMBER));
                invited.add(memberInfo(g, id));
            }
            results.add(new V2TIMGroupMemberOperationResult(id, code));
        }
        if (!invited.isEmpty()) {
            final V2TIMGroupMemberInfo op = memberInfo(g, me);
            toGroupMembers(g, l -> l.onMemberInvited(groupID, op, new ArrayList<>(invited)));
        }
        return Reply.ok(results);
    }

    /** The owner kicks anyone else; an admin kicks ordinary members. */
    synchronized Reply kickGroupMember(final String groupID, List<String> userIDList) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkAdmin(g, groupID, me);
        if (check == null) {
            check = checkList(me, userIDList);
        }
        if (check != null) {
            return check;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        final List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
        for (String id : userIDList) {
            Member target = g.members.get(id);
            int code = target == null ? ERR_NOT_GROUP_MEMBER : outranks(g, me, id) ? 0 : ERR_NO_GROUP_PERMISSION;
            if (code == 0) {
                kicked.add(memberInfo(g, id));
            }
            results.add(new V2TIMGroupMemberOperationResult(id, code));
        }
        if (!kicked.isEmpty()) {
            // Told while the kicked are still members, so they hear of it too.
            final V2TIMGroupMemberInfo op = memberInfo(g, me);
            toGroupMembers(g, l -> l.onMemberKicked(groupID, op, new ArrayList<>(kicked)));
            for (V2TIMGroupMemberInfo m : kicked) {
                g.members.remove(m.getUserID());
            }
        }
        return Reply.ok(results);
    }

    /** filter: 0 all, else a mask of 1 owner, 2 admins, 4 members; nextSeq 0 starts, a returned 0 ends. */
    synchronized Reply getGroupMemberList(String groupID, int filter, long nextSeq) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkMember(g, groupID, me);
        if (check != null) {
            return check;
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Member> e : g.members.entrySet()) {
            int role = e.getValue().role;
            int bit = role == V2TIMGroupMemberFullInfo.ROLE_OWNER ? 1 : role == V2TIMGroupMemberFullInfo.ROLE_ADMIN ? 2 : 4;
            if (filter == 0 || (filter & bit) != 0) {
                ids.add(e.getKey());
            }
        }
        if (nextSeq < 0 || nextSeq > ids.size()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "invalid nextSeq: " + nextSeq);
        }
        int end = (int) Math.min(nextSeq + MEMBER_PAGE_SIZE, ids.size());
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        for (String id : ids.subList((int) nextSeq, end)) {
            page.add(fullMemberInfo(g, id, me));
        }
        return Reply.ok(new V2TIMGroupMemberInfoResult(end < ids.size() ? end : 0, page));
    }

    /** The named users who are members; others are left out. */
    synchronized Reply getGroupMembersInfo(String groupID, List<String> userIDList) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkMember(g, groupID, me);
        if (check == null) {
            check = checkList(me, userIDList);
        }
        if (check != null) {
            return check;
        }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            if (g.members.containsKey(id)) {
                list.add(fullMemberInfo(g, id, me));
            }
        }
        return Reply.ok(list);
    }

    /** seconds 0 unmutes; members are told the seconds. */
    synchronized Reply muteGroupMember(final String groupID, final String userID, final int seconds) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkTarget(g, groupID, me, userID);
        if (check != null) {
            return check;
        }
        if (seconds < 0) {
            return Reply.error(ERR_INVALID_PARAMETERS, "negative mute time");
        }
        g.members.get(userID).muteUntil = seconds == 0 ? 0 : now() + seconds;
        toGroupMembers(g, l -> l.onMemberInfoChanged(groupID, new ArrayList<>(Arrays.asList(
                new V2TIMGroupMemberChangeInfo(userID, seconds)))));
        return Reply.ok(null);
    }

    /** Only the owner makes a member an admin (300) or an admin a member (200). */
    synchronized Reply setGroupMemberRole(final String groupID, String userID, int role) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkOwner(g, groupID, me);
        if (check == null) {
            check = checkTarget(g, groupID, me, userID);
        }
        if (check != null) {
            return check;
        }
        if (role != V2TIMGroupMemberFullInfo.ROLE_MEMBER && role != V2TIMGroupMemberFullInfo.ROLE_ADMIN) {
            return Reply.error(ERR_INVALID_PARAMETERS, "role must be 200 or 300: " + role);
        }
        Member target = g.members.get(userID);
        if (target.role != role) {
            target.role = role;
            final V2TIMGroupMemberInfo op = memberInfo(g, me);
            final List<V2TIMGroupMemberInfo> changed = Arrays.asList(memberInfo(g, userID));
            toGroupMembers(g, role == V2TIMGroupMemberFullInfo.ROLE_ADMIN
                    ? l -> l.onGrantAdministrator(groupID, op, new ArrayList<>(changed))
                    : l -> l.onRevokeAdministrator(groupID, op, new ArrayList<>(changed)));
        }
        return Reply.ok(null);
    }

    synchronized Reply muteAllGroupMembers(final String groupID, final boolean isMute) {
        Group g = groups.get(groupID);
        Reply check = checkAdmin(g, groupID, onlineUserID);
        if (check != null) {
            return check;
        }
        g.allMuted = isMute;
        toGroupMembers(g, l -> l.onAllGroupMembersMuted(groupID, isMute));
        toGroupMembers(g, l -> l.onGroupInfoChanged(groupID, new ArrayList<>(Arrays.asList(
                new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_SHUT_UP_ALL, isMute ? "1" : "0")))));
        return Reply.ok(null);
    }

    /** A member sets its own name card; the owner and admins set those of members they outrank. */
    synchronized Reply setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        String userID = info == null ? null : info.getUserID();
        Reply check = me != null && me.equals(userID) ? checkMember(g, groupID, me) : checkTarget(g, groupID, me, userID);
        if (check != null) {
            return check;
        }
        if (info.getNameCard() != null) {
            g.members.get(userID).nameCard = info.getNameCard();
        }
        return Reply.ok(null);
    }

    // ---- friendship internals ----

    /** from asks to add to (per to's allowType: 0 anyone, 1 needs confirmation, 2 nobody). */
    private V2TIMFriendOperationResult requestFriend(final String from, final String to, String wording, String source,
                                                     String remark, int addType) {
        String refusal = null;
        int code = 0;
        if (!users.containsKey(to) || from.equals(to)) {
            code = from.equals(to) ? ERR_INVALID_PARAMETERS : ERR_UNKNOWN_USER;
            refusal = "cannot add " + to + " as a friend";
        } else if (friendsOf(from).containsKey(to)) {
            code = ERR_ALREADY_FRIEND;
            refusal = "already friends with " + to;
        } else if (blacklistOf(from).contains(to)) {
            code = ERR_IN_SELF_BLACKLIST;
            refusal = to + " is in your blacklist";
        } else if (blacklistOf(to).contains(from)) {
            code = ERR_IN_OTHER_BLACKLIST;
            refusal = "you are in the blacklist of " + to;
        } else if (users.get(to).getAllowType() == 2) {
            code = ERR_FRIEND_REQUEST_DENIED;
            refusal = to + " accepts no friend requests";
        }
        if (refusal != null) {
            return new V2TIMFriendOperationResult(to, code, refusal);
        }
        if (users.get(to).getAllowType() == 0) {
            addToFriends(from, to, remark == null ? "" : remark);
            if (addType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) {
                addToFriends(to, from, "");
            }
            return new V2TIMFriendOperationResult(to, 0, "");
        }
        // One pending application per pair: a new one replaces the older.
        for (Iterator<FriendApplication> it = friendApplications.iterator(); it.hasNext(); ) {
            FriendApplication a = it.next();
            if (a.from.equals(from) && a.to.equals(to)) {
                it.remove();
            }
        }
        FriendApplication application = new FriendApplication(from, to, source == null ? "" : source,
                wording == null ? "" : wording, remark == null ? "" : remark, now());
        friendApplications.add(application);
        final V2TIMFriendApplication received = viewOf(application, to);
        toFriendListeners(to, l -> l.onFriendApplicationListAdded(new ArrayList<>(Arrays.asList(received))));
        return new V2TIMFriendOperationResult(to, 0, "");
    }

    /** owner lists friend (if not already) and is told so. */
    private void addToFriends(String owner, final String friend, String remark) {
        if (friendsOf(owner).containsKey(friend)) {
            return;
        }
        friendsOf(owner).put(friend, remark);
        final V2TIMFriendInfo info = friendInfo(owner, friend);
        toFriendListeners(owner, l -> l.onFriendListAdded(new ArrayList<>(Arrays.asList(info))));
    }

    /** Removes the application sent to me by the applicant the client names; tells me it is gone. */
    private FriendApplication takeApplication(String me, V2TIMFriendApplication application) {
        for (Iterator<FriendApplication> it = friendApplications.iterator(); it.hasNext(); ) {
            final FriendApplication a = it.next();
            if (application != null && a.to.equals(me) && a.from.equals(application.getUserID())) {
                it.remove();
                toFriendListeners(me, l -> l.onFriendApplicationListDeleted(new ArrayList<>(Arrays.asList(a.from))));
                return a;
            }
        }
        return null;
    }

    private static Reply noApplication(V2TIMFriendApplication application) {
        return Reply.error(ERR_NO_APPLICATION, "no pending friend application from "
                + (application == null ? null : application.getUserID()));
    }

    private V2TIMFriendApplication viewOf(FriendApplication a, String viewer) {
        boolean received = a.to.equals(viewer);
        return new V2TIMFriendApplication(users.get(received ? a.from : a.to).copy(), a.source, a.wording, a.time,
                received ? V2TIMFriendApplication.TYPE_COME_IN : V2TIMFriendApplication.TYPE_SEND_OUT);
    }

    private Map<String, String> friendsOf(String userID) {
        return friends.computeIfAbsent(userID, k -> new LinkedHashMap<>());
    }

    private Set<String> blacklistOf(String userID) {
        return blacklists.computeIfAbsent(userID, k -> new LinkedHashSet<>());
    }

    /** 1 if b is in a's list, 2 if a is in b's, 3 both. */
    private int relation(String a, String b) {
        return (friendsOf(a).containsKey(b) ? 1 : 0) | (friendsOf(b).containsKey(a) ? 2 : 0);
    }

    /** The user as owner sees it: profile and owner's remark (empty if none). */
    private V2TIMFriendInfo friendInfo(String owner, String userID) {
        String remark = friendsOf(owner).get(userID);
        return V2TIMFriendInfo.of(users.get(userID).copy(), remark == null ? "" : remark);
    }

    private void toFriendListeners(String userID, final Notice<V2TIMFriendshipListener> notice) {
        if (userID != null && userID.equals(onlineUserID)) {
            outbox.add(() -> {
                for (V2TIMFriendshipListener l : V2TIMManager.getFriendshipManager().listeners()) {
                    notice.send(l);
                }
            });
        }
    }

    /** Not logged in, or an empty list: the error to answer; null if the request may go on. */
    private static Reply checkList(String me, List<String> userIDList) {
        if (me == null) {
            return notLoggedIn();
        }
        if (userIDList == null || userIDList.isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "userIDList is empty");
        }
        return null;
    }

    /** Seconds of server time. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- group internals ----

    private static final List<String> GROUP_TYPES = Arrays.asList("Work", "Public", "Meeting", "AVChatRoom", "Community");

    private void enterGroup(Group g, String userID) {
        g.members.put(userID, new Member(V2TIMGroupMemberFullInfo.ROLE_MEMBER));
        final String groupID = g.id;
        final V2TIMGroupMemberInfo entered = memberInfo(g, userID);
        toGroupMembers(g, l -> l.onMemberEnter(groupID, new ArrayList<>(Arrays.asList(entered))));
    }

    private V2TIMGroupInfo groupInfo(Group g, String viewer) {
        Member m = g.members.get(viewer);
        return new V2TIMGroupInfo(g.id, g.type, g.name, g.faceUrl, g.notification, g.owner, g.addOpt, g.approveOpt,
                g.members.size(), g.allMuted, m == null ? 0 : m.role, m == null ? 0 : m.recvOpt);
    }

    private V2TIMGroupMemberInfo memberInfo(Group g, String userID) {
        Member m = g.members.get(userID);
        return new V2TIMGroupMemberInfo(users.get(userID).copy(), m == null ? "" : m.nameCard);
    }

    /** The member as viewer sees it, with viewer's remark for the user. */
    private V2TIMGroupMemberFullInfo fullMemberInfo(Group g, String userID, String viewer) {
        Member m = g.members.get(userID);
        String remark = friendsOf(viewer).get(userID);
        return new V2TIMGroupMemberFullInfo(users.get(userID).copy(), m.nameCard, m.role, remark == null ? "" : remark,
                m.muteUntil);
    }

    /** Whether a's role is above b's (the owner above admins, admins above members). */
    private static boolean outranks(Group g, String a, String b) {
        return g.members.get(a).role > g.members.get(b).role;
    }

    private static Reply groupNotFound(String groupID) {
        return Reply.error(ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
    }

    /** Logged in, the group exists and userID is a member: null; otherwise the error to answer. */
    private static Reply checkMember(Group g, String groupID, String userID) {
        if (userID == null) {
            return notLoggedIn();
        }
        if (g == null) {
            return groupNotFound(groupID);
        }
        if (!g.members.containsKey(userID)) {
            return Reply.error(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID + ": " + userID);
        }
        return null;
    }

    /** As checkMember, and userID is the owner or an admin. */
    private static Reply checkAdmin(Group g, String groupID, String userID) {
        Reply check = checkMember(g, groupID, userID);
        if (check == null && g.members.get(userID).role == V2TIMGroupMemberFullInfo.ROLE_MEMBER) {
            check = Reply.error(ERR_NO_GROUP_PERMISSION, "only the owner or an admin of " + groupID + " may do this");
        }
        return check;
    }

    /** As checkMember, and userID is the owner. */
    private static Reply checkOwner(Group g, String groupID, String userID) {
        Reply check = checkMember(g, groupID, userID);
        if (check == null && !userID.equals(g.owner)) {
            check = Reply.error(ERR_NO_GROUP_PERMISSION, "only the owner of " + groupID + " may do this");
        }
        return check;
    }

    /** As checkAdmin for me, and target is a member me outranks. */
    private static Reply checkTarget(Group g, String groupID, String me, String target) {
        Reply check = checkAdmin(g, groupID, me);
        if (check == null && (target == null || !g.members.containsKey(target))) {
            check = Reply.error(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID + ": " + target);
        }
        if (check == null && !outranks(g, me, target)) {
            check = Reply.error(ERR_NO_GROUP_PERMISSION, "may not change " + target + " in " + groupID);
        }
        return check;
    }

    private void toGroupListeners(String userID, final Notice<V2TIMGroupListener> notice) {
        if (userID != null && userID.equals(onlineUserID)) {
            outbox.add(() -> {
                for (V2TIMGroupListener l : V2TIMManager.getInstance().groupListeners()) {
                    notice.send(l);
                }
            });
        }
    }

    /** The group's members hear of it (only the one logged in here is reached). */
    private void toGroupMembers(Group g, Notice<V2TIMGroupListener> notice) {
        if (onlineUserID != null && g.members.containsKey(onlineUserID)) {
            toGroupListeners(onlineUserID, notice);
        }
    }

    private V2TIMUserFullInfo registerIfAbsent(String userID) {
        V2TIMUserFullInfo info = users.get(userID);
        if (info == null) {
            info = V2TIMUserFullInfo.newProfile(userID);
            users.put(userID, info);
        }
        return info;
    }

    private static Reply notLoggedIn() {
        return Reply.error(ERR_NOT_LOGGED_IN, "not logged in");
    }
}
