// Stand-in for the chat SDK's V2TIMConversationManager (from V2TIMManager.getConversationManager()): the logged-in user's conversations (pages, unread counts, pin, draft, marks, delete) and conversation groups, kept by IMServer; holds the registered V2TIMConversationListener objects, which hear of each change after the answer.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    List<V2TIMConversationListener> listeners() {
        return listeners;
    }

    /** count conversations from index nextSeq: pinned first, then the latest activity first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getConversationList(null, nextSeq, count));
    }

    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count,
                                            V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getConversationList(filter, nextSeq, count));
    }

    /** The caller's conversations among the IDs (unknown IDs are left out). */
    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getConversations(conversationIDList));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getConversation(conversationID));
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getUnreadCount(null));
    }

    public void getUnreadMessageCountByFilter(V2TIMConversationListFilter filter, V2TIMValueCallback<Long> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getUnreadCount(filter));
    }

    /** From now on the listeners hear onUnreadMessageCountChangedByFilter for this filter. */
    public void subscribeUnreadMessageCountByFilter(V2TIMConversationListFilter filter) {
        if (filter != null) {
            IMServer.getInstance().subscribeUnreadCount(filter);
        }
    }

    public void cleanConversationUnreadMessageCount(String conversationID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().cleanUnreadCount(conversationID));
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().changeConversation(conversationID, isPinned, null));
    }

    /** draft null or empty clears it. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().changeConversation(conversationID, null, draftText));
    }

    /** The conversation leaves the list (its messages stay). */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().deleteConversation(conversationID));
    }

    /** markType: a V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_* value; one result per conversation. */
    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark,
                                 V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().markConversation(conversationIDList, markType, enableMark));
    }

    public void getConversationGroupList(V2TIMValueCallback<List<String>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getConversationGroupList());
    }

    /** One result per conversation; the group is created with those that exist. */
    public void createConversationGroup(String groupName, List<String> conversationIDList,
                                        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().createConversationGroup(groupName, conversationIDList));
    }

    public void deleteConversationGroup(String groupName, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().renameConversationGroup(groupName, null));
    }

    public void renameConversationGroup(String oldName, String newName, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().renameConversationGroup(oldName, newName == null ? "" : newName));
    }

    public void addConversationsToGroup(String groupName, List<String> conversationIDList,
                                        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().changeConversationGroup(groupName, conversationIDList, true));
    }

    public void deleteConversationsFromGroup(String groupName, List<String> conversationIDList,
                                             V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().changeConversationGroup(groupName, conversationIDList, false));
    }
}
