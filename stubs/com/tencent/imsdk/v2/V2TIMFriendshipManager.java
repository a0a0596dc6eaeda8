// Stand-in for the chat SDK's V2TIMFriendshipManager (from V2TIMManager.getFriendshipManager()): friends, friend applications and the blacklist, kept by IMServer; holds the registered V2TIMFriendshipListener objects, which hear of each change after the answer.
package com.tencent.imsdk.v2;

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

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getFriendList());
    }

    /** One result per ID, with the relation; an unknown user gets a non-zero resultCode. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getFriendsInfo(userIDList));
    }

    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().checkFriend(userIDList, checkType));
    }

    /** Friends at once, or an application the user must accept, or refused (resultCode), as the user's allowType says. */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().addFriend(application));
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().deleteFromFriendList(userIDList, deleteType));
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setFriendInfo(info));
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getFriendApplicationList());
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setFriendApplicationRead());
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().acceptFriendApplication(application, responseType));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().refuseFriendApplication(application));
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getBlackList());
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().addToBlackList(userIDList));
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().deleteFromBlackList(userIDList));
    }

    List<V2TIMFriendshipListener> listeners() {
        return listeners;
    }

    /** Keywords (any) on the fields the param switches on, over the caller's friends. */
    public void searchFriends(V2TIMFriendSearchParam param, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchFriends(param));
    }
}
