// Stand-in for the chat SDK's V2TIMMessageManager (from V2TIMManager.getMessageManager()): builds messages, sends them and acts on sent ones (history, delete, recall, receipts, extensions, reactions, pins, translation, clearing, search) through IMServer; receive options for one-to-one and group messages; holds the registered V2TIMAdvancedMsgListener objects, which hear of each change after the answer.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.CustomElement;
import com.tencent.imsdk.message.FaceElement;
import com.tencent.imsdk.message.FileElement;
import com.tencent.imsdk.message.ImageElement;
import com.tencent.imsdk.message.MergerElement;
import com.tencent.imsdk.message.SoundElement;
import com.tencent.imsdk.message.TextElement;
import com.tencent.imsdk.message.VideoElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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

    List<V2TIMAdvancedMsgListener> listeners() {
        return listeners;
    }

    // ---- building messages (not sent yet) ----

    public V2TIMMessage createTextMessage(String text) {
        TextElement e = new TextElement();
        e.text = text;
        return new V2TIMMessage(e);
    }

    /** The same text, mentioning the users (in a group). */
    public V2TIMMessage createAtSignedGroupMessage(V2TIMMessage message, List<String> atUserList) {
        V2TIMMessage m = message.copy();
        m.groupAtUserList = atUserList == null ? new ArrayList<>() : new ArrayList<>(atUserList);
        return m;
    }

    /** The file at imagePath is uploaded when the message is sent. */
    public V2TIMMessage createImageMessage(String imagePath) {
        ImageElement e = new ImageElement();
        e.path = imagePath;
        return new V2TIMMessage(e);
    }

    /** duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        SoundElement e = new SoundElement();
        e.path = soundPath;
        e.duration = duration;
        e.dataSize = (int) new File(soundPath).length();
        return new V2TIMMessage(e);
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        FileElement e = new FileElement();
        e.path = filePath;
        e.fileName = fileName;
        e.fileSize = (int) new File(filePath).length();
        return new V2TIMMessage(e);
    }

    /** duration in seconds. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        VideoElement e = new VideoElement();
        e.videoPath = videoFilePath;
        e.videoType = type;
        e.duration = duration;
        e.videoSize = (int) new File(videoFilePath).length();
        e.snapshotPath = snapshotPath;
        e.snapshotSize = (int) new File(snapshotPath).length();
        return new V2TIMMessage(e);
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        FaceElement e = new FaceElement();
        e.index = index;
        e.data = data;
        return new V2TIMMessage(e);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        CustomElement e = new CustomElement();
        e.data = data;
        e.description = description;
        e.extension = extension;
        return new V2TIMMessage(e);
    }

    /** A new message with the same content (its files are not sent again). */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return message == null || message.element == null ? null : new V2TIMMessage(message.copy().element);
    }

    /** A message holding copies of the messages. */
    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList,
                                           String compatibleText) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        MergerElement e = new MergerElement();
        e.title = title;
        e.abstractList = abstractList;
        e.compatibleText = compatibleText;
        for (V2TIMMessage m : messageList) {
            e.messages.add(m.copy());
        }
        return new V2TIMMessage(e);
    }

    // ---- sending and acting on sent messages ----

    /**
     * Sends to receiver or to the group (one of them set). The message gets its ID, time and
     * "sending" status at once (the ID is returned); upload progress, then the outcome (the same
     * object, now "sent" or "failed"), arrive on the main looper, and then the events the send
     * caused. priority, onlineUserOnly and the push settings change nothing here.
     */
    public String sendMessage(final V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              final V2TIMSendCallback<V2TIMMessage> callback) {
        final IMServer.Reply reply = IMServer.getInstance().sendMessage(message, receiver, groupID);
        V2TIMManager.postToMain(() -> {
            message.status = reply.isOk() ? V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC : V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            if (callback == null) {
                return;
            }
            // This stub reports progress once, as 100, and only when the reply's value is true;
            // the SDK reports upload progress in steps as it goes.
            if (reply.isOk() && (Boolean) reply.value) {
                callback.onProgress(100);
            }
            if (reply.isOk()) {
                callback.onSuccess(message);
            } else {
                callback.onError(reply.code, reply.desc);
            }
        });
        IMServer.getInstance().deliverEvents();
        return message.msgID;
    }

    /** See V2TIMMessageListGetOption. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getHistoryMessageList(option));
    }

    /** For the caller only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().deleteMessages(messages));
    }

    /** The sender, or the owner or an admin of the group; the others hear onRecvMessageRevoked. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        IMServer server = IMServer.getInstance();
        V2TIMManager.answer(callback, server.revokeMessage(server.getOnlineUserID(), message));
    }

    public void sendMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMCallback callback) {
        IMServer server = IMServer.getInstance();
        V2TIMManager.answer(callback, server.sendMessageReadReceipts(server.getOnlineUserID(), messageList));
    }

    public void getMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getMessageReadReceipts(messageList));
    }

    /** filter 0: members who read it, 1: members who did not. */
    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count,
                                              V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupMessageReadMemberList(message, filter, nextSeq, count));
    }

    public void getMessageExtensions(V2TIMMessage message, V2TIMValueCallback<List<V2TIMMessageExtension>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getMessageExtensions(message));
    }

    /** One result per key; those who see the message hear onRecvMessageExtensionsChanged. */
    public void setMessageExtensions(V2TIMMessage message, List<V2TIMMessageExtension> extensions,
                                     V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().changeMessageExtensions(message,
                extensions == null ? new ArrayList<>() : extensions, null));
    }

    /** keys null: all. */
    public void deleteMessageExtensions(V2TIMMessage message, List<String> keys,
                                        V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().changeMessageExtensions(message, null, keys));
    }

    public void getMessageReactions(List<V2TIMMessage> messageList, int maxUserCountPerReaction,
                                    V2TIMValueCallback<List<V2TIMMessageReactionResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getMessageReactions(messageList, maxUserCountPerReaction));
    }

    /** Those who see the message hear onRecvMessageReactionsChanged. */
    public void addMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().changeMessageReaction(message, reactionID, true));
    }

    public void removeMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().changeMessageReaction(message, reactionID, false));
    }

    public void getAllUserListOfMessageReaction(V2TIMMessage message, String reactionID, int nextSeq, int count,
                                                V2TIMValueCallback<V2TIMMessageReactionUserResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getReactionUsers(message, reactionID, nextSeq, count));
    }

    /** The owner or an admin; the members hear onGroupMessagePinned. */
    public void pinGroupMessage(String groupID, V2TIMMessage message, boolean isPinned, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().pinGroupMessage(groupID, message, isPinned));
    }

    /** sourceLanguage may be null (any). */
    public void translateText(List<String> sourceTextList, String sourceLanguage, String targetLanguage,
                              V2TIMValueCallback<HashMap<String, String>> callback) {
        // sourceLanguage is not passed on in this stub, whereas the SDK translates from it when
        // set and detects the language when it is null.
        V2TIMManager.answerValue(callback, IMServer.getInstance().translateText(sourceTextList, targetLanguage));
    }

    /** The caller no longer has the messages of the one-to-one conversation. */
    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().clearHistory("c2c_" + userID));
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().clearHistory("group_" + groupID));
    }

    /** Pages by pageIndex and pageSize. */
    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchMessages(param, false));
    }

    /** Pages by searchCursor and searchCount. */
    public void searchCloudMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchMessages(param, true));
    }

    // ---- receive options ----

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
