// Stand-in for the chat SDK's V2TIMMessageManager (from V2TIMManager.getMessageManager()): receive options for one-to-one and group messages (kept by IMServer); holds the registered V2TIMAdvancedMsgListener objects.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** opt 0-4 (V2TIMReceiveMessageOptInfo). */
    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setC2CReceiveMessageOpt(userIDList, opt));
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getC2CReceiveMessageOpt(userIDList));
    }

    /** The caller must be a member. */
    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setGroupReceiveMessageOpt(groupID, opt));
    }
}
