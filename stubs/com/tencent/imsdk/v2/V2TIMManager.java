// Stand-in for the chat SDK's V2TIMManager: the client entry point (init, login, profiles, user search, experimental API, joining and leaving groups, listeners); requests go to IMServer, answers and then the events they cause arrive on the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.common.IMContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();

    private volatile boolean initialized;
    private volatile int sdkAppID;

    protected V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /** Returns false (and changes nothing) for a null context or a sdkAppID <= 0. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) {
            return false;
        }
        // config is ignored in this stub, whereas the SDK applies its log level and log listener.
        Context app = context.getApplicationContext();
        IMContext.getInstance().setApplicationContext(app != null ? app : context);
        this.sdkAppID = sdkAppID;
        this.initialized = true;
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    /** The logged-in user, or null. */
    public String getLoginUser() {
        return IMServer.getInstance().getOnlineUserID();
    }

    /** Seconds. */
    public long getServerTime() {
        return IMServer.now();
    }

    /** Joins at once, or files a request the group's admins approve, as the group's join option says. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        answer(callback, IMServer.getInstance().join(getLoginUser(), groupID, message));
    }

    /** The owner cannot quit. */
    public void quitGroup(String groupID, V2TIMCallback callback) {
        answer(callback, IMServer.getInstance().quit(getLoginUser(), groupID));
    }

    /** Owner only. */
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        answer(callback, IMServer.getInstance().dismissGroup(groupID));
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        IMServer.Reply reply;
        if (!initialized) {
            reply = IMServer.Reply.error(IMServer.ERR_SDK_NOT_INITIALIZED, "sdk not initialized, call initSDK first");
        } else if (userID == null || userID.isEmpty()) {
            reply = IMServer.Reply.error(IMServer.ERR_INVALID_PARAMETERS, "userID is empty");
        } else if (userSig == null || userSig.isEmpty()) {
            reply = IMServer.Reply.error(IMServer.ERR_INVALID_PARAMETERS, "userSig is empty");
        } else {
            reply = IMServer.getInstance().login(userID, userSig);
        }
        answer(callback, reply);
    }

    public void logout(V2TIMCallback callback) {
        answer(callback, IMServer.getInstance().logout());
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        answerValue(callback, IMServer.getInstance().getUsersInfo(userIDList));
    }

    /** Only the fields whose setters were called on info are changed; then onSelfInfoUpdated fires with the full profile. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        final IMServer.Reply reply = IMServer.getInstance().setSelfInfo(info);
        answer(callback, reply);
        if (reply.isOk()) {
            final V2TIMUserFullInfo updated = (V2TIMUserFullInfo) reply.value;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    for (V2TIMSDKListener l : sdkListeners) {
                        l.onSelfInfoUpdated(updated.copy());
                    }
                }
            });
        }
    }

    /** Keywords (any) on user ID and nickname over all users; paged by searchCursor. */
    public void searchUsers(V2TIMUserSearchParam param, V2TIMValueCallback<V2TIMUserSearchResult> callback) {
        answerValue(callback, IMServer.getInstance().searchUsers(param));
    }

    /** The callback may be null. */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        answerValue(callback, IMServer.getInstance().callExperimentalAPI(api, param));
    }

    // ---- stand-in internals ----

    /** Called by IMServer after it ended this client's session. */
    void notifyKickedOffline() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSDKListener l : sdkListeners) {
                    l.onKickedOffline();
                }
            }
        });
    }

    /** Called by IMServer after it ended this client's session because its userSig expired. */
    void notifyUserSigExpired() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSDKListener l : sdkListeners) {
                    l.onUserSigExpired();
                }
            }
        });
    }

    /** Called by IMServer.reset(): back to "not initialized"; registered listeners stay. */
    void resetClient() {
        initialized = false;
        sdkAppID = 0;
        IMContext.getInstance().setApplicationContext(null);
    }

    List<V2TIMGroupListener> groupListeners() {
        return groupListeners;
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Posts the answer, then the events the request caused. */
    static void answer(final V2TIMCallback callback, final IMServer.Reply reply) {
        if (callback != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (reply.isOk()) {
                        callback.onSuccess();
                    } else {
                        callback.onError(reply.code, reply.desc);
                    }
                }
            });
        }
        IMServer.getInstance().deliverEvents();
    }

    /** Posts the answer, then the events the request caused. */
    @SuppressWarnings("unchecked")
    static <T> void answerValue(final V2TIMValueCallback<T> callback, final IMServer.Reply reply) {
        if (callback != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (reply.isOk()) {
                        callback.onSuccess((T) reply.value);
                    } else {
                        callback.onError(reply.code, reply.desc);
                    }
                }
            });
        }
        IMServer.getInstance().deliverEvents();
    }
}
