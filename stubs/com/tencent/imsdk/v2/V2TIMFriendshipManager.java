// Stand-in for the chat SDK's V2TIMFriendshipManager (from V2TIMManager.getFriendshipManager()): holds the registered V2TIMFriendshipListener objects and answers friend-info requests from IMServer.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMFriendshipManager {
    private final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMFriendshipManager() {
    }

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        listeners.remove(listener);
    }

    /**
     * One result per user, in the order asked, with the user's profile from the service. The stand-in
     * keeps no friend list yet, so the remark is empty. An unknown user fails the request, as
     * getUsersInfo does.
     */
    @SuppressWarnings("unchecked")
    public void getFriendsInfo(List<String> userIDList, final V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        final IMServer.Reply reply = IMServer.getInstance().getUsersInfo(userIDList);
        if (callback == null) {
            return;
        }
        V2TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!reply.isOk()) {
                    callback.onError(reply.code, reply.desc);
                    return;
                }
                List<V2TIMFriendInfoResult> results = new ArrayList<>();
                for (V2TIMUserFullInfo profile : (List<V2TIMUserFullInfo>) reply.value) {
                    results.add(new V2TIMFriendInfoResult(new V2TIMFriendInfo(profile.getUserID(), "", profile)));
                }
                callback.onSuccess(results);
            }
        });
    }
}
