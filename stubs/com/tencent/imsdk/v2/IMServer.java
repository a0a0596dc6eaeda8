// Stand-in for the chat SDK's service side (no vendor class): an in-memory server holding users, profiles, the client's session, reported experimental data, friends, friend applications, blacklists, groups with their members and join requests, messages with their files, receipts, reactions and extensions, each user's conversations and conversation groups; it answers searches over them.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.FileElement;
import com.tencent.imsdk.message.ImageElement;
import com.tencent.imsdk.message.MergerElement;
import com.tencent.imsdk.message.MessageBaseElement;
import com.tencent.imsdk.message.SoundElement;
import com.tencent.imsdk.message.TextElement;
import com.tencent.imsdk.message.VideoElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

    /** sending to a group in which the caller is muted (or all members are). */
    public static final int ERR_MUTED = 10009;
    /** the message is unknown, or not one the caller sees. */
    public static final int ERR_MESSAGE_NOT_FOUND = 20010;
    /** recall or change someone else's message without the right. */
    public static final int ERR_MESSAGE_NOT_PERMITTED = 20011;
    /** recall a message that is recalled already. */
    public static final int ERR_MESSAGE_RECALLED = 20012;
    /** extensions on a message sent without support for them. */
    public static final int ERR_EXTENSION_NOT_SUPPORTED = 20013;
    /** add a reaction the caller gave already, or remove one it did not give. */
    public static final int ERR_REACTION = 20014;
    /** no translation (setTranslation) or sound text (setVoiceText) is known. */
    public static final int ERR_NO_TEXT = 20015;
    /** the caller has no conversation with that ID. */
    public static final int ERR_CONVERSATION_NOT_FOUND = 20016;
    /** a conversation group name empty, in use or unknown; a conversation in (or not in) the group already. */
    public static final int ERR_CONVERSATION_GROUP = 20017;
    /** a file to send is missing, a stored file unknown, or a download path not writable. */
    public static final int ERR_FILE = 20018;

    /** Members per page of getGroupMemberList. */
    public static final int MEMBER_PAGE_SIZE = 50;
    /** Users that come with a reaction in a reaction change. */
    static final int PARTIAL_REACTION_USERS = 10;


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
    /** Every message sent, by msgID, in the order sent. */
    private final Map<String, StoredMessage> messages = new LinkedHashMap<>();
    /** Files sent with messages, by uuid. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** user -> conversation ID -> that user's conversation. */
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /** user -> conversation group name -> conversation IDs. */
    private final Map<String, Map<String, Set<String>>> conversationGroups = new HashMap<>();
    /** Filters whose unread count the client follows. */
    private final List<V2TIMConversationListFilter> unreadFilters = new ArrayList<>();
    /** text + "\n" + language -> translation. */
    private final Map<String, String> translations = new HashMap<>();
    /** sound file uuid -> its text. */
    private final Map<String, String> voiceTexts = new HashMap<>();
    private long lastMessageNumber;
    private long lastSeq;
    private long lastOrderKey;
    private long lastFileNumber;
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

    /** A message as the service keeps it (userID: the one-to-one addressee) and what others did with it. */
    private static final class StoredMessage {
        final V2TIMMessage message;
        /** The one-to-one addressee; null for a group message. */
        final String to;
        final Set<String> deletedFor = new HashSet<>();
        final Set<String> readBy = new LinkedHashSet<>();
        final Map<String, Set<String>> reactions = new LinkedHashMap<>();
        final Map<String, String> extensions = new LinkedHashMap<>();
        boolean pinned;

        StoredMessage(V2TIMMessage message) {
            this.message = message;
            this.to = message.groupID == null ? message.userID : null;
        }
    }

    /** One user's conversation ("c2c_" + peer or "group_" + group ID). */
    private static final class Conversation {
        final String id;
        int unread;
        boolean pinned;
        String draft;
        long draftTime;
        long orderKey;
        final Set<Long> marks = new LinkedHashSet<>();
        /** Seqs of unread group messages that mention the user. */
        final List<Long> atSeqs = new ArrayList<>();

        Conversation(String id) {
            this.id = id;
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
            messages.clear();
            files.clear();
            conversations.clear();
            conversationGroups.clear();
            unreadFilters.clear();
            translations.clear();
            voiceTexts.clear();
            lastMessageNumber = 0;
            lastSeq = 0;
            lastOrderKey = 0;
            lastFileNumber = 0;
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
        // In this stub a session ends this way only when this method is called. The real service
        // also ends it by itself when the same user logs in on another device.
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
        // In this stub a userSig expires only when this method marks it. The real service lets a
        // userSig lapse at the expiry time written into it, with no call needed.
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

    /**
     * Another user sends a text to toUserID or to the group (one of them null), as the client's
     * sendMessage would. Returns the message's ID, or null if the service refused it.
     */
    public String sendTextMessage(String fromUserID, String toUserID, String groupID, String text) {
        TextElement e = new TextElement();
        e.text = text;
        V2TIMMessage m = new V2TIMMessage(e);
        return remote(fromUserID, () -> send(fromUserID, prepare(m, fromUserID, toUserID, groupID))) == 0 ? m.msgID : null;
    }

    /** Another user recalls a message (its own, or one in a group it runs). Returns 0 or ERR_.... */
    public int recallMessage(String userID, String msgID) {
        return remote(userID, () -> revokeMessage(userID, byID(msgID)));
    }

    /** Another user changes the text of its text message; those who have it are told. Returns 0 or ERR_.... */
    public int modifyMessage(String userID, String msgID, String text) {
        return remote(userID, () -> {
            Reply check = checkMessages(userID, Arrays.asList(byID(msgID)));
            StoredMessage s = check == null ? messages.get(msgID) : null;
            if (check == null && (!userID.equals(s.message.sender) || !(s.message.element instanceof TextElement)
                    || s.message.status == V2TIMMessage.STATUS_REVOKED)) {
                check = Reply.error(ERR_MESSAGE_NOT_PERMITTED, "may not change " + msgID);
            }
            if (check != null) {
                return check;
            }
            ((TextElement) s.message.element).text = text;
            for (String u : participants(s)) {
                final V2TIMMessage modified = view(s, u);
                toMessageListeners(u, l -> l.onRecvMessageModified(modified));
                Conversation c = conversationsOf(u).get(conversationID(s, u));
                if (c != null) {
                    conversationChanged(u, c, false);
                }
            }
            return Reply.ok(null);
        });
    }

    /** Another user reads a message sent to it; the sender is told. Returns 0 or ERR_.... */
    public int readMessage(String userID, String msgID) {
        return remote(userID, () -> sendMessageReadReceipts(userID, Arrays.asList(byID(msgID))));
    }

    /** The service translates text into language as given. */
    public synchronized void setTranslation(String text, String language, String translation) {
        translations.put(text + "\n" + language, translation);
    }

    /** The service turns the sound of a sound message into this text. Returns 0 or ERR_.... */
    public synchronized int setVoiceText(String msgID, String text) {
        StoredMessage s = messages.get(msgID);
        if (s == null || !(s.message.element instanceof SoundElement)) {
            return ERR_MESSAGE_NOT_FOUND;
        }
        voiceTexts.put(((SoundElement) s.message.element).uuid, text);
        return 0;
    }

    private static V2TIMMessage byID(String msgID) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = msgID;
        return m;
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
        // Any userSig is accepted here unless expireUserSig marked it. The real service checks the
        // userSig's signature and the expiry time carried in it, and refuses a forged or outdated
        // one without being told.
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
            Conversation c = conversationsOf(me).get("c2c_" + id);
            if (c != null) {
                conversationChanged(me, c, false);
            }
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
        Conversation c = conversationsOf(me).get("group_" + groupID);
        if (c != null) {
            conversationChanged(me, c, false);
        }
        return Reply.ok(null);
    }

    // ---- messages (V2TIMMessageManager) ----

    /** Stores what the sender sent and answers with its seq; the value is whether files were uploaded. */
    synchronized Reply sendMessage(V2TIMMessage m, String receiver, String groupID) {
        return send(onlineUserID, prepare(m, onlineUserID, receiver, groupID));
    }

    /** Gives the message its ID, time, sender and addressee, as sending does before the service answers. */
    private V2TIMMessage prepare(V2TIMMessage m, String me, String receiver, String groupID) {
        m.msgID = "msg_" + (++lastMessageNumber);
        m.timestamp = now();
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        m.sender = me;
        m.self = true;
        m.userID = receiver == null || receiver.isEmpty() ? null : receiver;
        m.groupID = groupID == null || groupID.isEmpty() ? null : groupID;
        return m;
    }

    private Reply send(String me, V2TIMMessage m) {
        if (me == null) {
            return notLoggedIn();
        }
        if (m.element == null) {
            return Reply.error(ERR_INVALID_PARAMETERS, "the message has no content");
        }
        if ((m.userID == null) == (m.groupID == null)) {
            return Reply.error(ERR_INVALID_PARAMETERS, "give either a receiver or a group");
        }
        if (m.groupID != null) {
            Group g = groups.get(m.groupID);
            Reply check = checkMember(g, m.groupID, me);
            if (check != null) {
                return check;
            }
            Member member = g.members.get(me);
            if (member.role == V2TIMGroupMemberFullInfo.ROLE_MEMBER && (g.allMuted || member.muteUntil > now())) {
                return Reply.error(ERR_MUTED, "muted in " + m.groupID);
            }
        } else if (!users.containsKey(m.userID)) {
            return Reply.error(ERR_UNKNOWN_USER, "user not found: " + m.userID);
        } else if (blacklistOf(m.userID).contains(me)) {
            return Reply.error(ERR_IN_OTHER_BLACKLIST, "you are in the blacklist of " + m.userID);
        }
        boolean[] uploaded = new boolean[1];
        Reply upload = upload(m.element, uploaded);
        if (upload != null) {
            return upload;
        }
        StoredMessage s = new StoredMessage(m.copy());
        s.message.seq = m.seq = ++lastSeq;
        s.message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        s.message.localCustomData = null;
        messages.put(m.msgID, s);
        for (String u : participants(s)) {
            boolean incoming = !u.equals(me);
            if (incoming) {
                final V2TIMMessage received = view(s, u);
                toMessageListeners(u, l -> l.onRecvNewMessage(received));
            }
            Conversation c = conversationsOf(u).get(conversationID(s, u));
            boolean isNew = c == null;
            if (isNew) {
                c = new Conversation(conversationID(s, u));
                conversationsOf(u).put(c.id, c);
            }
            c.orderKey = ++lastOrderKey;
            if (incoming) {
                c.unread++;
                if (s.message.groupAtUserList.contains(u)) {
                    c.atSeqs.add(s.message.seq);
                }
            }
            conversationChanged(u, c, isNew);
            if (incoming) {
                unreadChanged(u);
            }
        }
        return Reply.ok(uploaded[0]);
    }

    /** Keeps the files an element names (once: a forwarded element has them already); null, or the error. */
    private Reply upload(MessageBaseElement e, boolean[] uploaded) {
        // Files are read from the sender's local path and their bytes are kept in this process's
        // memory under a generated uuid. The real service uploads them to cloud storage and hands
        // out download URLs instead.
        try {
            if (e instanceof ImageElement && ((ImageElement) e).images.isEmpty()) {
                ImageElement image = (ImageElement) e;
                byte[] data = readFile(image.path);
                String uuid = "file_" + (++lastFileNumber);
                // All three stored images hold the same bytes and the same size as the original.
                // The real service makes a scaled-down thumbnail and large image from the
                // original.
                for (int type = 0; type < 3; type++) {
                    ImageElement.Image stored = new ImageElement.Image();
                    stored.uuid = uuid + "_" + type;
                    stored.type = type;
                    stored.size = data.length;
                    image.images.add(stored);
                    files.put(stored.uuid, data);
                }
            } else if (e instanceof SoundElement && ((SoundElement) e).uuid == null) {
                SoundElement sound = (SoundElement) e;
                sound.uuid = keepFile(readFile(sound.path));
            } else if (e instanceof VideoElement && ((VideoElement) e).videoUUID == null) {
                VideoElement video = (VideoElement) e;
                byte[] snapshot = readFile(video.snapshotPath);
                video.videoUUID = keepFile(readFile(video.videoPath));
                video.snapshotUUID = keepFile(snapshot);
            } else if (e instanceof FileElement && ((FileElement) e).uuid == null) {
                FileElement file = (FileElement) e;
                file.uuid = keepFile(readFile(file.path));
            } else {
                return null;
            }
        } catch (IOException ex) {
            return Reply.error(ERR_FILE, ex.getMessage());
        }
        uploaded[0] = true;
        return null;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        return Files.readAllBytes(file.toPath());
    }

    private String keepFile(byte[] data) {
        String uuid = "file_" + (++lastFileNumber);
        files.put(uuid, data);
        return uuid;
    }

    /** The value is the bytes of a stored file. */
    synchronized Reply download(String uuid) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        // The bytes come straight from this process's memory. The real SDK downloads the file from
        // the service's storage by URL.
        byte[] data = uuid == null ? null : files.get(uuid);
        return data == null ? Reply.error(ERR_FILE, "no stored file: " + uuid) : Reply.ok(data.clone());
    }

    /** Page of one conversation: OLDER types (1, 3) newest first, NEWER types (2, 4) oldest first. */
    synchronized Reply getHistoryMessageList(V2TIMMessageListGetOption option) {
        String me = onlineUserID;
        String id = option == null ? null : option.getUserID() != null && !option.getUserID().isEmpty()
                ? "c2c_" + option.getUserID()
                : option.getGroupID() != null && !option.getGroupID().isEmpty() ? "group_" + option.getGroupID() : null;
        Reply check = checkConversationPeer(me, id);
        if (check == null && option.getCount() <= 0) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "count must be above 0");
        }
        // An anchor message leaves itself out; an anchor seq takes itself in.
        long anchor = option == null ? 0 : option.getLastMsgSeq();
        boolean inclusive = anchor > 0;
        if (check == null && option.getLastMsg() != null) {
            StoredMessage s = messages.get(option.getLastMsg().msgID);
            if (s == null || !visible(s, me)) {
                check = messageNotFound(option.getLastMsg());
            } else {
                anchor = s.message.seq;
                inclusive = false;
            }
        }
        if (check != null) {
            return check;
        }
        boolean older = option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                || option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG;
        List<StoredMessage> list = messagesOf(me, id);
        if (older) {
            Collections.reverse(list);
        }
        List<V2TIMMessage> page = new ArrayList<>();
        List<Integer> types = option.getMessageTypeList();
        for (StoredMessage s : list) {
            long seq = s.message.seq;
            boolean past = anchor == 0 || inclusive && seq == anchor || (older ? seq < anchor : seq > anchor);
            if (page.size() < option.getCount() && past && (types == null || types.isEmpty() || types.contains(s.message.getElemType()))) {
                page.add(view(s, me));
            }
        }
        return Reply.ok(page);
    }

    /** The caller's own messages and messages to others: removed for the caller only. */
    synchronized Reply deleteMessages(List<V2TIMMessage> list) {
        String me = onlineUserID;
        Reply check = checkMessages(me, list);
        if (check != null) {
            return check;
        }
        Set<String> changed = new LinkedHashSet<>();
        for (V2TIMMessage m : list) {
            StoredMessage s = messages.get(m.msgID);
            s.deletedFor.add(me);
            changed.add(conversationID(s, me));
        }
        for (String id : changed) {
            Conversation c = conversationsOf(me).get(id);
            if (c != null) {
                conversationChanged(me, c, false);
            }
        }
        return Reply.ok(null);
    }

    /** The sender, or the owner or an admin of the group, recalls; the others are told. */
    synchronized Reply revokeMessage(String me, V2TIMMessage m) {
        Reply check = checkMessages(me, m == null ? null : Arrays.asList(m));
        StoredMessage s = check == null ? messages.get(m.msgID) : null;
        if (check == null && s.message.status == V2TIMMessage.STATUS_REVOKED) {
            check = Reply.error(ERR_MESSAGE_RECALLED, "already recalled: " + m.msgID);
        }
        if (check == null && !me.equals(s.message.sender)
                && (s.message.groupID == null || checkAdmin(groups.get(s.message.groupID), s.message.groupID, me) != null)) {
            check = Reply.error(ERR_MESSAGE_NOT_PERMITTED, "may not recall " + m.msgID);
        }
        if (check != null) {
            return check;
        }
        // A sender may recall its own message here at any time after sending. The real service
        // limits a sender's recall to a time window set for the app.
        s.message.status = V2TIMMessage.STATUS_REVOKED;
        s.message.revokerInfo = users.get(me).copy();
        for (String u : participants(s)) {
            if (!u.equals(me)) {
                final V2TIMUserFullInfo revoker = users.get(me).copy();
                toMessageListeners(u, l -> l.onRecvMessageRevoked(m.msgID, revoker, ""));
            }
            Conversation c = conversationsOf(u).get(conversationID(s, u));
            if (c != null) {
                conversationChanged(u, c, false);
            }
        }
        return Reply.ok(null);
    }

    /** The caller has read these messages of others; their senders are told. */
    synchronized Reply sendMessageReadReceipts(String me, List<V2TIMMessage> list) {
        Reply check = checkMessages(me, list);
        if (check != null) {
            return check;
        }
        for (V2TIMMessage m : list) {
            final StoredMessage s = messages.get(m.msgID);
            if (!me.equals(s.message.sender) && s.readBy.add(me)) {
                final V2TIMMessageReceipt receipt = receiptOf(s);
                toMessageListeners(s.message.sender, l -> l.onRecvMessageReadReceipts(new ArrayList<>(Arrays.asList(receipt))));
            }
        }
        return Reply.ok(null);
    }

    synchronized Reply getMessageReadReceipts(List<V2TIMMessage> list) {
        Reply check = checkMessages(onlineUserID, list);
        if (check != null) {
            return check;
        }
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        for (V2TIMMessage m : list) {
            receipts.add(receiptOf(messages.get(m.msgID)));
        }
        return Reply.ok(receipts);
    }

    private V2TIMMessageReceipt receiptOf(StoredMessage s) {
        if (s.to != null) {
            return new V2TIMMessageReceipt(s.message.msgID, s.readBy.contains(s.to), s.readBy.size(), 1 - s.readBy.size());
        }
        Group g = groups.get(s.message.groupID);
        int others = g == null ? 0 : g.members.size() - (g.members.containsKey(s.message.sender) ? 1 : 0);
        return new V2TIMMessageReceipt(s.message.msgID, false, s.readBy.size(), Math.max(others - s.readBy.size(), 0));
    }

    /** filter 0: the members who read the group message, 1: those who did not (the sender left out). */
    synchronized Reply getGroupMessageReadMemberList(V2TIMMessage m, int filter, long nextSeq, int count) {
        String me = onlineUserID;
        Reply check = checkMessages(me, m == null ? null : Arrays.asList(m));
        StoredMessage s = check == null ? messages.get(m.msgID) : null;
        if (check == null && s.to != null) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "not a group message: " + m.msgID);
        }
        if (check == null && (count <= 0 || nextSeq < 0 || filter < 0 || filter > 1)) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "bad filter, seq or count");
        }
        if (check != null) {
            return check;
        }
        Group g = groups.get(s.message.groupID);
        List<String> ids = new ArrayList<>();
        for (String id : g.members.keySet()) {
            if (!id.equals(s.message.sender) && s.readBy.contains(id) == (filter == 0)) {
                ids.add(id);
            }
        }
        int end = (int) Math.min(nextSeq + count, ids.size());
        List<V2TIMGroupMemberInfo> page = new ArrayList<>();
        for (int i = (int) Math.min(nextSeq, ids.size()); i < end; i++) {
            page.add(fullMemberInfo(g, ids.get(i), me));
        }
        return Reply.ok(new V2TIMGroupMessageReadMemberList(page, end, end >= ids.size()));
    }

    synchronized Reply getMessageExtensions(V2TIMMessage m) {
        Reply check = checkMessages(onlineUserID, m == null ? null : Arrays.asList(m));
        return check != null ? check : Reply.ok(extensionsOf(messages.get(m.msgID)));
    }

    /** keys null: all. Everyone who sees the message hears of the change. */
    synchronized Reply changeMessageExtensions(V2TIMMessage m, List<V2TIMMessageExtension> set, List<String> keys) {
        String me = onlineUserID;
        Reply check = checkMessages(me, m == null ? null : Arrays.asList(m));
        final StoredMessage s = check == null ? messages.get(m.msgID) : null;
        if (check == null && !s.message.supportMessageExtension) {
            check = Reply.error(ERR_EXTENSION_NOT_SUPPORTED, "the message does not support extensions: " + m.msgID);
        }
        if (check == null && set != null && set.isEmpty()) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "no extensions to set");
        }
        if (check != null) {
            return check;
        }
        List<V2TIMMessageExtensionResult> results = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        for (V2TIMMessageExtension e : set != null ? set : extensionsOf(s)) {
            String key = e.getExtensionKey();
            if (set == null && keys != null && !keys.contains(key)) {
                continue;
            }
            if (key == null || key.isEmpty()) {
                results.add(new V2TIMMessageExtensionResult(ERR_INVALID_PARAMETERS, "empty key", e));
            } else if (set != null) {
                s.extensions.put(key, e.getExtensionValue() == null ? "" : e.getExtensionValue());
                results.add(new V2TIMMessageExtensionResult(0, "", e));
            } else {
                s.extensions.remove(key);
                deleted.add(key);
                results.add(new V2TIMMessageExtensionResult(0, "", e));
            }
        }
        for (String key : keys == null ? new ArrayList<String>() : keys) {
            if (set == null && !deleted.contains(key)) {
                results.add(new V2TIMMessageExtensionResult(ERR_INVALID_PARAMETERS, "no such key: " + key,
                        new V2TIMMessageExtension(key, null)));
            }
        }
        for (String u : participants(s)) {
            toMessageListeners(u, set != null
                    ? l -> l.onRecvMessageExtensionsChanged(s.message.msgID, extensionsOf(s))
                    : l -> l.onRecvMessageExtensionsDeleted(s.message.msgID, new ArrayList<>(deleted)));
        }
        return Reply.ok(results);
    }

    private static List<V2TIMMessageExtension> extensionsOf(StoredMessage s) {
        List<V2TIMMessageExtension> list = new ArrayList<>();
        for (Map.Entry<String, String> e : s.extensions.entrySet()) {
            list.add(new V2TIMMessageExtension(e.getKey(), e.getValue()));
        }
        return list;
    }

    /** maxUserCount: how many of each reaction's users come with it. */
    synchronized Reply getMessageReactions(List<V2TIMMessage> list, int maxUserCount) {
        String me = onlineUserID;
        Reply check = checkMessages(me, list);
        if (check != null) {
            return check;
        }
        List<V2TIMMessageReactionResult> results = new ArrayList<>();
        for (V2TIMMessage m : list) {
            StoredMessage s = messages.get(m.msgID);
            List<V2TIMMessageReaction> reactions = new ArrayList<>();
            for (String id : s.reactions.keySet()) {
                reactions.add(reactionOf(s, id, me, maxUserCount));
            }
            results.add(new V2TIMMessageReactionResult(m.msgID, reactions));
        }
        return Reply.ok(results);
    }

    /** Everyone who sees the message hears of the change (a count of 0: the reaction is gone). */
    synchronized Reply changeMessageReaction(V2TIMMessage m, final String reactionID, boolean add) {
        final String me = onlineUserID;
        Reply check = checkMessages(me, m == null ? null : Arrays.asList(m));
        if (check == null && (reactionID == null || reactionID.isEmpty())) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "reactionID is empty");
        }
        if (check != null) {
            return check;
        }
        final StoredMessage s = messages.get(m.msgID);
        Set<String> reacted = s.reactions.computeIfAbsent(reactionID, k -> new LinkedHashSet<>());
        boolean changed = add ? reacted.add(me) : reacted.remove(me);
        if (reacted.isEmpty()) {
            s.reactions.remove(reactionID);
        }
        if (!changed) {
            return Reply.error(ERR_REACTION, (add ? "already reacted with " : "has not reacted with ") + reactionID);
        }
        for (String u : participants(s)) {
            final V2TIMMessageReaction reaction = reactionOf(s, reactionID, u, PARTIAL_REACTION_USERS);
            toMessageListeners(u, l -> l.onRecvMessageReactionsChanged(new ArrayList<>(Arrays.asList(
                    new V2TIMMessageReactionChangeInfo(s.message.msgID, new ArrayList<>(Arrays.asList(reaction)))))));
        }
        return Reply.ok(null);
    }

    private V2TIMMessageReaction reactionOf(StoredMessage s, String reactionID, String viewer, int maxUsers) {
        Set<String> ids = s.reactions.getOrDefault(reactionID, new LinkedHashSet<>());
        List<V2TIMUserInfo> partial = new ArrayList<>();
        for (String id : ids) {
            if (partial.size() < maxUsers) {
                partial.add(new V2TIMUserInfo(users.get(id)));
            }
        }
        return new V2TIMMessageReaction(reactionID, ids.size(), partial, ids.contains(viewer));
    }

    synchronized Reply getReactionUsers(V2TIMMessage m, String reactionID, int nextSeq, int count) {
        Reply check = checkMessages(onlineUserID, m == null ? null : Arrays.asList(m));
        if (check == null && (count <= 0 || nextSeq < 0)) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "bad seq or count");
        }
        if (check != null) {
            return check;
        }
        List<String> ids = new ArrayList<>(messages.get(m.msgID).reactions.getOrDefault(reactionID, new LinkedHashSet<>()));
        int end = Math.min(nextSeq + count, ids.size());
        List<V2TIMUserInfo> page = new ArrayList<>();
        for (int i = Math.min(nextSeq, ids.size()); i < end; i++) {
            page.add(new V2TIMUserInfo(users.get(ids.get(i))));
        }
        return Reply.ok(new V2TIMMessageReactionUserResult(page, end, end >= ids.size()));
    }

    /** The owner or an admin pins a message of the group; its members are told. */
    synchronized Reply pinGroupMessage(final String groupID, V2TIMMessage m, final boolean isPinned) {
        String me = onlineUserID;
        Group g = groups.get(groupID);
        Reply check = checkAdmin(g, groupID, me);
        if (check == null) {
            check = checkMessages(me, m == null ? null : Arrays.asList(m));
        }
        if (check == null && !groupID.equals(messages.get(m.msgID).message.groupID)) {
            check = Reply.error(ERR_INVALID_PARAMETERS, m.msgID + " is not a message of " + groupID);
        }
        if (check != null) {
            return check;
        }
        StoredMessage s = messages.get(m.msgID);
        s.pinned = isPinned;
        final V2TIMGroupMemberInfo op = memberInfo(g, me);
        for (String u : g.members.keySet()) {
            final V2TIMMessage pinned = view(s, u);
            toMessageListeners(u, l -> l.onGroupMessagePinned(groupID, pinned, isPinned, op));
        }
        return Reply.ok(null);
    }

    /** Every text must have a translation into targetLanguage (setTranslation); the value maps text to translation. */
    synchronized Reply translateText(List<String> texts, String targetLanguage) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        if (texts == null || texts.isEmpty() || targetLanguage == null || targetLanguage.isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "no texts or no target language");
        }
        HashMap<String, String> result = new HashMap<>();
        for (String text : texts) {
            // Only translations stored beforehand with setTranslation are found, and any other
            // text fails with ERR_NO_TEXT. The real service machine-translates arbitrary text.
            String translation = translations.get(text + "\n" + targetLanguage);
            if (translation == null) {
                return Reply.error(ERR_NO_TEXT, "no translation of \"" + text + "\" into " + targetLanguage);
            }
            result.put(text, translation);
        }
        return Reply.ok(result);
    }

    /** The text of a stored sound (setVoiceText). */
    synchronized Reply voiceToText(String uuid, String language) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        // Only text stored beforehand with setVoiceText is returned. The real service runs speech
        // recognition on the sound and ignores no language.
        String text = uuid == null ? null : voiceTexts.get(uuid);
        return text == null ? Reply.error(ERR_NO_TEXT, "no text for the sound " + uuid) : Reply.ok(text);
    }

    /** The messages a sent merged-forward message holds. */
    synchronized Reply downloadMergerMessage(V2TIMMessage m) {
        Reply check = checkMessages(onlineUserID, m == null ? null : Arrays.asList(m));
        if (check != null) {
            return check;
        }
        List<V2TIMMessage> list = new ArrayList<>();
        for (V2TIMMessage sub : ((MergerElement) messages.get(m.msgID).message.element).messages) {
            list.add(sub.copy());
        }
        return Reply.ok(list);
    }

    /** Removes the conversation's messages for the caller. */
    synchronized Reply clearHistory(String conversationID) {
        String me = onlineUserID;
        Reply check = checkConversationPeer(me, conversationID);
        if (check != null) {
            return check;
        }
        for (StoredMessage s : messagesOf(me, conversationID)) {
            s.deletedFor.add(me);
        }
        Conversation c = conversationsOf(me).get(conversationID);
        if (c != null) {
            c.unread = 0;
            c.atSeqs.clear();
            conversationChanged(me, c, false);
            unreadChanged(me);
        }
        return Reply.ok(null);
    }

    // ---- conversations (V2TIMConversationManager) ----

    /** The caller's conversations (pinned first, then by last activity) from index nextSeq; filter may be null. */
    synchronized Reply getConversationList(V2TIMConversationListFilter filter, long nextSeq, int count) {
        String me = onlineUserID;
        if (me == null) {
            return notLoggedIn();
        }
        if (count <= 0 || nextSeq < 0) {
            return Reply.error(ERR_INVALID_PARAMETERS, "bad seq or count");
        }
        List<V2TIMConversation> all = conversationViews(me, filter);
        int end = (int) Math.min(nextSeq + count, all.size());
        return Reply.ok(new V2TIMConversationResult(new ArrayList<>(all.subList((int) Math.min(nextSeq, end), end)), end,
                end >= all.size()));
    }

    /** The caller's conversations among the IDs (unknown IDs left out). */
    synchronized Reply getConversations(List<String> conversationIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, conversationIDList);
        if (check != null) {
            return check;
        }
        List<V2TIMConversation> list = new ArrayList<>();
        for (String id : conversationIDList) {
            Conversation c = conversationsOf(me).get(id);
            if (c != null) {
                list.add(conversationView(me, c));
            }
        }
        return Reply.ok(list);
    }

    synchronized Reply getConversation(String conversationID) {
        String me = onlineUserID;
        Reply check = checkConversation(me, conversationID);
        return check != null ? check : Reply.ok(conversationView(me, conversationsOf(me).get(conversationID)));
    }

    /** The value is the caller's unread count over the conversations the filter takes (null: all). */
    synchronized Reply getUnreadCount(V2TIMConversationListFilter filter) {
        String me = onlineUserID;
        return me == null ? notLoggedIn() : Reply.ok(unreadCount(me, filter));
    }

    /** From now on the client hears of the unread count over the conversations the filter takes. */
    synchronized void subscribeUnreadCount(V2TIMConversationListFilter filter) {
        for (V2TIMConversationListFilter f : unreadFilters) {
            if (f.sameAs(filter)) {
                return;
            }
        }
        unreadFilters.add(filter);
    }

    synchronized Reply cleanUnreadCount(String conversationID) {
        String me = onlineUserID;
        Reply check = checkConversation(me, conversationID);
        if (check != null) {
            return check;
        }
        Conversation c = conversationsOf(me).get(conversationID);
        c.unread = 0;
        c.atSeqs.clear();
        conversationChanged(me, c, false);
        unreadChanged(me);
        return Reply.ok(null);
    }

    /** Changes one of the caller's conversations: pinned (Boolean) or draft (String, null clears). */
    synchronized Reply changeConversation(String conversationID, Boolean pinned, String draft) {
        String me = onlineUserID;
        Reply check = checkConversation(me, conversationID);
        if (check != null) {
            return check;
        }
        Conversation c = conversationsOf(me).get(conversationID);
        if (pinned != null) {
            c.pinned = pinned;
        } else {
            c.draft = draft == null || draft.isEmpty() ? null : draft;
            c.draftTime = c.draft == null ? 0 : now();
        }
        conversationChanged(me, c, false);
        return Reply.ok(null);
    }

    /** The conversation leaves the caller's list and conversation groups (its messages stay). */
    synchronized Reply deleteConversation(final String conversationID) {
        String me = onlineUserID;
        Reply check = checkConversation(me, conversationID);
        if (check != null) {
            return check;
        }
        conversationsOf(me).remove(conversationID);
        for (Set<String> ids : conversationGroupsOf(me).values()) {
            ids.remove(conversationID);
        }
        toConversationListeners(me, l -> l.onConversationDeleted(new ArrayList<>(Arrays.asList(conversationID))));
        unreadChanged(me);
        return Reply.ok(null);
    }

    /** Sets or clears a mark (V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_*) on each conversation. */
    synchronized Reply markConversation(List<String> conversationIDList, long markType, boolean enable) {
        String me = onlineUserID;
        Reply check = checkList(me, conversationIDList);
        if (check == null && markType <= 0) {
            check = Reply.error(ERR_INVALID_PARAMETERS, "unknown mark: " + markType);
        }
        if (check != null) {
            return check;
        }
        List<V2TIMConversationOperationResult> results = new ArrayList<>();
        for (String id : conversationIDList) {
            Conversation c = conversationsOf(me).get(id);
            results.add(result(id, c == null ? conversationNotFound(id) : null));
            if (c != null && (enable ? c.marks.add(markType) : c.marks.remove(markType))) {
                conversationChanged(me, c, false);
            }
        }
        return Reply.ok(results);
    }

    synchronized Reply getConversationGroupList() {
        String me = onlineUserID;
        return me == null ? notLoggedIn() : Reply.ok(new ArrayList<>(conversationGroupsOf(me).keySet()));
    }

    /** Creates the group (its name unused) with the caller's conversations among the IDs. */
    synchronized Reply createConversationGroup(final String name, List<String> conversationIDList) {
        String me = onlineUserID;
        Reply check = checkList(me, conversationIDList);
        if (check == null && (name == null || name.isEmpty() || conversationGroupsOf(me).containsKey(name))) {
            check = Reply.error(ERR_CONVERSATION_GROUP, "conversation group name empty or in use: " + name);
        }
        if (check != null) {
            return check;
        }
        conversationGroupsOf(me).put(name, new LinkedHashSet<>());
        final List<V2TIMConversation> added = new ArrayList<>();
        List<V2TIMConversationOperationResult> results = groupConversations(me, name, conversationIDList, true, added);
        toConversationListeners(me, l -> l.onConversationGroupCreated(name, new ArrayList<>(added)));
        return Reply.ok(results);
    }

    /** Adds (or removes) the caller's conversations among the IDs to (from) an existing group. */
    synchronized Reply changeConversationGroup(final String name, List<String> conversationIDList, final boolean add) {
        String me = onlineUserID;
        Reply check = checkList(me, conversationIDList);
        if (check == null) {
            check = checkConversationGroup(me, name);
        }
        if (check != null) {
            return check;
        }
        final List<V2TIMConversation> changed = new ArrayList<>();
        List<V2TIMConversationOperationResult> results = groupConversations(me, name, conversationIDList, add, changed);
        if (!changed.isEmpty()) {
            toConversationListeners(me, add ? l -> l.onConversationsAddedToGroup(name, new ArrayList<>(changed))
                    : l -> l.onConversationsDeletedFromGroup(name, new ArrayList<>(changed), 0));
        }
        return Reply.ok(results);
    }

    private List<V2TIMConversationOperationResult> groupConversations(String me, String name, List<String> ids, boolean add,
                                                                      List<V2TIMConversation> changed) {
        List<V2TIMConversationOperationResult> results = new ArrayList<>();
        Set<String> members = conversationGroupsOf(me).get(name);
        for (String id : ids) {
            Conversation c = conversationsOf(me).get(id);
            Reply error = c == null ? conversationNotFound(id) : (add ? members.add(id) : members.remove(id)) ? null
                    : Reply.error(ERR_CONVERSATION_GROUP, id + (add ? " is in " : " is not in ") + name + " already");
            results.add(result(id, error));
            if (error == null) {
                changed.add(conversationView(me, c));
                conversationChanged(me, c, false);
            }
        }
        return results;
    }

    /** Renames the group (newName given), or deletes it (newName null). */
    synchronized Reply renameConversationGroup(final String name, final String newName) {
        String me = onlineUserID;
        Reply check = checkConversationGroup(me, name);
        if (check == null && newName != null && (newName.isEmpty() || conversationGroupsOf(me).containsKey(newName))) {
            check = Reply.error(ERR_CONVERSATION_GROUP, "conversation group name empty or in use: " + newName);
        }
        if (check != null) {
            return check;
        }
        Map<String, Set<String>> all = conversationGroupsOf(me);
        Map<String, Set<String>> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : all.entrySet()) {
            if (!e.getKey().equals(name)) {
                renamed.put(e.getKey(), e.getValue());
            } else if (newName != null) {
                renamed.put(newName, e.getValue());
            }
        }
        Set<String> ids = all.get(name);
        all.clear();
        all.putAll(renamed);
        toConversationListeners(me, newName != null ? l -> l.onConversationGroupNameChanged(name, newName)
                : l -> l.onConversationGroupDeleted(name));
        for (String id : ids) {
            conversationChanged(me, conversationsOf(me).get(id), false);
        }
        return Reply.ok(null);
    }

    // ---- search ----

    /** All users: keywords (any) on user ID and nickname, gender, birthday range; paged by cursor. */
    synchronized Reply searchUsers(V2TIMUserSearchParam param) {
        if (onlineUserID == null) {
            return notLoggedIn();
        }
        if (param == null || param.getKeywordList() == null || param.getKeywordList().isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "keywordList is empty");
        }
        List<V2TIMUserSearchResult.Item> found = new ArrayList<>();
        for (V2TIMUserFullInfo u : users.values()) {
            List<String> fields = matches(param.getKeywordList(), 0, fields("userID", u.getUserID(), "nickName", u.getNickName()));
            if (fields != null && (param.getGender() == 0 || param.getGender() == u.getGender())
                    && (param.getMinBirthday() <= 0 || u.getBirthday() >= param.getMinBirthday())
                    && (param.getMaxBirthday() <= 0 || u.getBirthday() <= param.getMaxBirthday())) {
                found.add(new V2TIMUserSearchResult.Item(u.copy(), fields));
            }
        }
        int from = cursor(param.getSearchCursor());
        int end = Math.min(from + Math.max(param.getSearchCount(), 1), found.size());
        return Reply.ok(new V2TIMUserSearchResult(end < found.size() ? String.valueOf(end) : "", found.size(),
                new ArrayList<>(found.subList(Math.min(from, end), end))));
    }

    /** The caller's friends: keywords (any) on the fields the param switches on. */
    synchronized Reply searchFriends(V2TIMFriendSearchParam param) {
        String me = onlineUserID;
        Reply check = checkList(me, param == null ? null : param.getKeywordList());
        if (check != null) {
            return check;
        }
        List<V2TIMFriendInfoResult> found = new ArrayList<>();
        for (Map.Entry<String, String> f : friendsOf(me).entrySet()) {
            String id = f.getKey();
            if (matches(param.getKeywordList(), 0, fields(param.isSearchUserID() ? "userID" : null, id,
                    param.isSearchNickName() ? "nickName" : null, users.get(id).getNickName(),
                    param.isSearchRemark() ? "remark" : null, f.getValue())) != null) {
                found.add(new V2TIMFriendInfoResult(0, "", relation(me, id), friendInfo(me, id)));
            }
        }
        return Reply.ok(found);
    }

    /** The caller's groups (local), or all groups (cloud: paged, any or all keywords, on ID and name). */
    synchronized Reply searchGroups(V2TIMGroupSearchParam param, boolean cloud) {
        String me = onlineUserID;
        Reply check = checkList(me, param == null ? null : param.getKeywordList());
        if (check != null) {
            return check;
        }
        List<V2TIMGroupInfo> found = new ArrayList<>();
        for (Group g : groups.values()) {
            if ((cloud || g.members.containsKey(me)) && matches(param.getKeywordList(), cloud ? param.getKeywordListMatchType() : 0,
                    fields(cloud || param.isSearchGroupID() ? "groupID" : null, g.id,
                            cloud || param.isSearchGroupName() ? "groupName" : null, g.name)) != null) {
                found.add(groupInfo(g, me));
            }
        }
        if (!cloud) {
            return Reply.ok(found);
        }
        int from = cursor(param.getSearchCursor());
        int end = Math.min(from + Math.max(param.getSearchCount(), 1), found.size());
        return Reply.ok(new V2TIMGroupSearchResult(end < found.size() ? String.valueOf(end) : "", found.size(),
                new ArrayList<>(found.subList(Math.min(from, end), end))));
    }

    /** Members of the caller's groups (or of those listed): local on the fields switched on, cloud on all of them and paged. */
    synchronized Reply searchGroupMembers(V2TIMGroupMemberSearchParam param, boolean cloud) {
        String me = onlineUserID;
        Reply check = checkList(me, param == null ? null : param.getKeywordList());
        if (check != null) {
            return check;
        }
        List<V2TIMGroupMemberInfoResult> found = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.members.containsKey(me) || param.getGroupIDList() != null && !param.getGroupIDList().isEmpty()
                    && !param.getGroupIDList().contains(g.id)) {
                continue;
            }
            for (Map.Entry<String, Member> m : g.members.entrySet()) {
                V2TIMGroupMemberFullInfo info = fullMemberInfo(g, m.getKey(), me);
                List<String> fields = matches(param.getKeywordList(), cloud ? param.getKeywordListMatchType() : 0,
                        fields(cloud || param.isSearchMemberUserID() ? "userID" : null, info.getUserID(),
                                cloud || param.isSearchMemberNickName() ? "nickName" : null, info.getNickName(),
                                cloud || param.isSearchMemberRemark() ? "remark" : null, info.getFriendRemark(),
                                cloud || param.isSearchMemberNameCard() ? "nameCard" : null, info.getNameCard()));
                if (fields != null) {
                    found.add(new V2TIMGroupMemberInfoResult(g.id, info, fields));
                }
            }
        }
        if (!cloud) {
            return Reply.ok(found);
        }
        int from = cursor(param.getSearchCursor());
        int end = Math.min(from + Math.max(param.getSearchCount(), 1), found.size());
        return Reply.ok(new V2TIMGroupSearchMembersResult(end < found.size() ? String.valueOf(end) : "", found.size(),
                new ArrayList<>(found.subList(Math.min(from, end), end))));
    }

    /**
     * The caller's messages whose text (or file name) holds a keyword, newest first. In one
     * conversation the page is of messages; across conversations it is of conversations (each item
     * with all its found messages). Local pages by index and size, cloud by cursor and count.
     */
    synchronized Reply searchMessages(V2TIMMessageSearchParam param, boolean cloud) {
        String me = onlineUserID;
        Reply check = checkList(me, param == null ? null : param.getKeywordList());
        if (check != null) {
            return check;
        }
        String only = param.getConversationID() == null || param.getConversationID().isEmpty() ? null : param.getConversationID();
        long until = param.getSearchTimePosition() > 0 ? param.getSearchTimePosition() : Long.MAX_VALUE;
        long since = param.getSearchTimePeriod() > 0 ? until - param.getSearchTimePeriod() : Long.MIN_VALUE;
        Map<String, List<V2TIMMessage>> byConversation = new LinkedHashMap<>();
        List<StoredMessage> all = new ArrayList<>(messages.values());
        Collections.reverse(all);
        for (StoredMessage s : all) {
            V2TIMMessage m = s.message;
            String id = visible(s, me) ? conversationID(s, me) : null;
            String text = m.element instanceof TextElement ? ((TextElement) m.element).text
                    : m.element instanceof FileElement ? ((FileElement) m.element).fileName : null;
            if (id != null && (only == null || only.equals(id)) && m.status != V2TIMMessage.STATUS_REVOKED
                    && m.timestamp <= until && m.timestamp >= since
                    && (param.getSenderUserIDList() == null || param.getSenderUserIDList().isEmpty()
                            || param.getSenderUserIDList().contains(m.sender))
                    && (param.getMessageTypeList() == null || param.getMessageTypeList().isEmpty()
                            || param.getMessageTypeList().contains(m.getElemType()))
                    && matches(param.getKeywordList(), 0, fields("text", text)) != null) {
                byConversation.computeIfAbsent(id, k -> new ArrayList<>()).add(view(s, me));
            }
        }
        List<V2TIMMessageSearchResultItem> items = new ArrayList<>();
        List<V2TIMMessage> found = only == null ? null : byConversation.getOrDefault(only, new ArrayList<>());
        int total = only == null ? byConversation.size() : found.size();
        int size = Math.max(cloud ? param.getSearchCount() : param.getPageSize(), 1);
        int from = cloud ? cursor(param.getSearchCursor()) : param.getPageIndex() * size;
        int end = Math.min(from + size, total);
        if (only != null) {
            items.add(new V2TIMMessageSearchResultItem(only, total, new ArrayList<>(found.subList(Math.min(from, end), end))));
        } else {
            List<String> ids = new ArrayList<>(byConversation.keySet());
            for (String id : ids.subList(Math.min(from, end), end)) {
                items.add(new V2TIMMessageSearchResultItem(id, byConversation.get(id).size(), byConversation.get(id)));
            }
        }
        return Reply.ok(new V2TIMMessageSearchResult(cloud && end < total ? String.valueOf(end) : "", total, items));
    }

    /** Pairs of field name (null: not searched) and value. */
    private static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] != null && pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    /** The names of the fields holding a keyword, if any keyword (matchType 0) or every keyword (1) is held; else null. */
    private static List<String> matches(List<String> keywords, int matchType, Map<String, String> fields) {
        List<String> hit = new ArrayList<>();
        int held = 0;
        for (String k : keywords) {
            boolean found = false;
            for (Map.Entry<String, String> f : fields.entrySet()) {
                if (k != null && !k.isEmpty() && f.getValue().toLowerCase().contains(k.toLowerCase())) {
                    found = true;
                    if (!hit.contains(f.getKey())) {
                        hit.add(f.getKey());
                    }
                }
            }
            held += found ? 1 : 0;
        }
        return held > 0 && (matchType == 0 || held == keywords.size()) ? hit : null;
    }

    private static int cursor(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Math.max(Integer.parseInt(cursor), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- message and conversation internals ----

    /** Who has the message in a conversation: the two of a one-to-one message, the members of a group. */
    private List<String> participants(StoredMessage s) {
        if (s.to != null) {
            return s.to.equals(s.message.sender) ? Arrays.asList(s.to) : Arrays.asList(s.message.sender, s.to);
        }
        Group g = groups.get(s.message.groupID);
        return g == null ? new ArrayList<String>() : new ArrayList<>(g.members.keySet());
    }

    private boolean visible(StoredMessage s, String u) {
        return u != null && !s.deletedFor.contains(u) && participants(s).contains(u);
    }

    private static String conversationID(StoredMessage s, String u) {
        return s.to == null ? "group_" + s.message.groupID : "c2c_" + (u.equals(s.message.sender) ? s.to : s.message.sender);
    }

    /** The messages of u's conversation id that u sees, oldest first. */
    private List<StoredMessage> messagesOf(String u, String id) {
        List<StoredMessage> list = new ArrayList<>();
        for (StoredMessage s : messages.values()) {
            if (visible(s, u) && conversationID(s, u).equals(id)) {
                list.add(s);
            }
        }
        return list;
    }

    /** The message as u sees it: peer, self flag, the sender's profile, u's remark for the sender, the sender's name card. */
    private V2TIMMessage view(StoredMessage s, String u) {
        V2TIMMessage v = s.message.copy();
        v.self = u.equals(v.sender);
        if (s.to != null) {
            v.userID = v.self ? s.to : v.sender;
        }
        V2TIMUserFullInfo profile = users.get(v.sender);
        v.nickName = profile.getNickName();
        v.faceUrl = profile.getFaceUrl();
        String remark = friendsOf(u).get(v.sender);
        v.friendRemark = remark == null ? "" : remark;
        Group g = v.groupID == null ? null : groups.get(v.groupID);
        Member m = g == null ? null : g.members.get(v.sender);
        v.nameCard = m == null ? "" : m.nameCard;
        return v;
    }

    /** Logged in and every message is one the caller sees: null; otherwise the error. */
    private Reply checkMessages(String me, List<V2TIMMessage> list) {
        if (me == null) {
            return notLoggedIn();
        }
        if (list == null || list.isEmpty()) {
            return Reply.error(ERR_INVALID_PARAMETERS, "no messages given");
        }
        for (V2TIMMessage m : list) {
            StoredMessage s = m == null || m.msgID == null ? null : messages.get(m.msgID);
            if (s == null || !visible(s, me)) {
                return messageNotFound(m);
            }
        }
        return null;
    }

    private static Reply messageNotFound(V2TIMMessage m) {
        return Reply.error(ERR_MESSAGE_NOT_FOUND, "message not found: " + (m == null ? null : m.msgID));
    }

    /** The conversation's peer exists (and the caller is a member of its group): null; otherwise the error. */
    private Reply checkConversationPeer(String me, String id) {
        if (me == null) {
            return notLoggedIn();
        }
        if (id != null && id.startsWith("c2c_") && users.containsKey(id.substring(4))) {
            return null;
        }
        if (id != null && id.startsWith("group_")) {
            return checkMember(groups.get(id.substring(6)), id.substring(6), me);
        }
        return Reply.error(ERR_INVALID_PARAMETERS, "unknown conversation: " + id);
    }

    private Reply checkConversation(String me, String id) {
        if (me == null) {
            return notLoggedIn();
        }
        return conversationsOf(me).containsKey(id) ? null : conversationNotFound(id);
    }

    private Reply checkConversationGroup(String me, String name) {
        if (me == null) {
            return notLoggedIn();
        }
        return conversationGroupsOf(me).containsKey(name) ? null
                : Reply.error(ERR_CONVERSATION_GROUP, "no conversation group: " + name);
    }

    private static Reply conversationNotFound(String id) {
        return Reply.error(ERR_CONVERSATION_NOT_FOUND, "conversation not found: " + id);
    }

    private static V2TIMConversationOperationResult result(String id, Reply error) {
        return new V2TIMConversationOperationResult(id, error == null ? 0 : error.code, error == null ? "" : error.desc);
    }

    private Map<String, Conversation> conversationsOf(String u) {
        return conversations.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    private Map<String, Set<String>> conversationGroupsOf(String u) {
        return conversationGroups.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    /** u's conversations that the filter (may be null) takes: pinned first, then the latest activity first. */
    private List<V2TIMConversation> conversationViews(String u, V2TIMConversationListFilter filter) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (Conversation c : conversationsOf(u).values()) {
            V2TIMConversation v = conversationView(u, c);
            if (filter == null || filter.matches(v)) {
                list.add(v);
            }
        }
        list.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
        return list;
    }

    private V2TIMConversation conversationView(String u, Conversation c) {
        V2TIMConversation v = new V2TIMConversation();
        v.conversationID = c.id;
        if (c.id.startsWith("c2c_")) {
            v.type = V2TIMConversation.V2TIM_C2C;
            v.userID = c.id.substring(4);
            V2TIMUserFullInfo peer = users.get(v.userID);
            String remark = friendsOf(u).get(v.userID);
            v.showName = remark != null && !remark.isEmpty() ? remark : !peer.getNickName().isEmpty() ? peer.getNickName() : v.userID;
            v.faceUrl = peer.getFaceUrl();
            v.recvOpt = c2cReceiveOpts.getOrDefault(u, new HashMap<>()).getOrDefault(v.userID, 0);
        } else {
            v.type = V2TIMConversation.V2TIM_GROUP;
            v.groupID = c.id.substring(6);
            Group g = groups.get(v.groupID);
            Member m = g == null ? null : g.members.get(u);
            v.groupType = g == null ? null : g.type;
            v.showName = g == null ? v.groupID : g.name;
            v.faceUrl = g == null ? "" : g.faceUrl;
            v.recvOpt = m == null ? 0 : m.recvOpt;
        }
        v.unreadCount = c.unread;
        List<StoredMessage> list = messagesOf(u, c.id);
        v.lastMessage = list.isEmpty() ? null : view(list.get(list.size() - 1), u);
        v.draftText = c.draft;
        v.draftTimestamp = c.draftTime;
        v.pinned = c.pinned;
        v.orderKey = c.orderKey;
        v.markList.addAll(c.marks);
        for (Map.Entry<String, Set<String>> e : conversationGroupsOf(u).entrySet()) {
            if (e.getValue().contains(c.id)) {
                v.conversationGroupList.add(e.getKey());
            }
        }
        for (long seq : c.atSeqs) {
            v.groupAtInfoList.add(new V2TIMGroupAtInfo(seq, V2TIMGroupAtInfo.TYPE_AT_ME));
        }
        return v;
    }

    private long unreadCount(String u, V2TIMConversationListFilter filter) {
        long total = 0;
        for (V2TIMConversation v : conversationViews(u, filter)) {
            total += v.unreadCount;
        }
        return total;
    }

    /** u (if logged in here) hears of the conversation as it is now. */
    private void conversationChanged(String u, Conversation c, boolean isNew) {
        final V2TIMConversation v = conversationView(u, c);
        toConversationListeners(u, isNew ? l -> l.onNewConversation(new ArrayList<>(Arrays.asList(v)))
                : l -> l.onConversationChanged(new ArrayList<>(Arrays.asList(v))));
    }

    /** u (if logged in here) hears of its total unread count and of those of the filters it subscribed. */
    private void unreadChanged(String u) {
        final long total = unreadCount(u, null);
        toConversationListeners(u, l -> l.onTotalUnreadMessageCountChanged(total));
        for (final V2TIMConversationListFilter f : unreadFilters) {
            final long count = unreadCount(u, f);
            toConversationListeners(u, l -> l.onUnreadMessageCountChangedByFilter(f, count));
        }
    }

    private void toMessageListeners(String userID, final Notice<V2TIMAdvancedMsgListener> notice) {
        if (userID != null && userID.equals(onlineUserID)) {
            // Only the user logged in through this process gets events, so other participants'
            // side of a change exists only as stored state. The real service pushes the event to
            // every online client of each participant.
            outbox.add(() -> {
                for (V2TIMAdvancedMsgListener l : V2TIMManager.getMessageManager().listeners()) {
                    notice.send(l);
                }
            });
        }
    }

    private void toConversationListeners(String userID, final Notice<V2TIMConversationListener> notice) {
        if (userID != null && userID.equals(onlineUserID)) {
            outbox.add(() -> {
                for (V2TIMConversationListener l : V2TIMManager.getConversationManager().listeners()) {
                    notice.send(l);
                }
            });
        }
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
        // The time comes from this process's own clock. The real service stamps messages and
        // applications with its servers' time, so here a wrong device clock changes timestamps,
        // mute ends and search time ranges.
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
