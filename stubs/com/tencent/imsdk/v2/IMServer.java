// Stand-in for the chat SDK's service side (no vendor class): an in-memory server holding users, profiles, the client's session and reported experimental data.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
