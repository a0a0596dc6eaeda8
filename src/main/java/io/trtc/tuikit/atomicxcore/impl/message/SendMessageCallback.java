/*
 * Tracks one outgoing message through an SDK send. Progress, success and failure each become an
 * event keyed by the conversation ID and by the message ID from the local MessageInfo. Success and
 * failure also reach the handler after their event; progress goes only to listeners.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SendMessageCallback implements V2TIMSendCallback<V2TIMMessage> {
    /**
     * The conversation ID is read in each callback, so it is taken when an event fires, not when
     * this object is built.
     */
    public final ConversationMessageInputStore conversationContext;
    /**
     * All three events take the message ID from this object rather than from the SDK's returned
     * message.
     */
    public final MessageInfo messageInfo;
    public final CompletionHandler completionHandler;

    public SendMessageCallback(ConversationMessageInputStore conversationContext, MessageInfo messageInfo, CompletionHandler completionHandler) {
        this.conversationContext = conversationContext;
        this.messageInfo = messageInfo;
        this.completionHandler = completionHandler;
    }

    @Override
    public void onError(int code, String desc) {
        // The failure event is sent before the handler, and it is sent even when the handler is
        // null.
        MessageEventDispatcher.dispatchEvent("onMessageSendFailed", MapsKt.mapOf(
                TuplesKt.to("conversationID", conversationContext.getConversationID()),
                TuplesKt.to("messageID", messageInfo.getMsgID())
        ));
        if (completionHandler != null) {
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is passed on exactly as the SDK reports it, with no range check.
        MessageEventDispatcher.dispatchEvent("onMessageSendProgress", MapsKt.mapOf(
                TuplesKt.to("conversationID", conversationContext.getConversationID()),
                TuplesKt.to("messageID", messageInfo.getMsgID()),
                TuplesKt.to("progress", progress)
        ));
    }

    @Override
    public void onSuccess(V2TIMMessage message) {
        MessageEventDispatcher.dispatchEvent("onMessageSendSuccess", MapsKt.mapOf(
                TuplesKt.to("conversationID", conversationContext.getConversationID()),
                TuplesKt.to("messageID", messageInfo.getMsgID())
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
