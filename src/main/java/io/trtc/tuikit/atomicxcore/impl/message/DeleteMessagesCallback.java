/*
 * Completes a batch delete. Once the SDK confirms deletion, it publishes one onMessageDeleted
 * event holding the whole ID list and then calls the handler. An SDK error goes only to the
 * handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import java.util.ArrayList;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DeleteMessagesCallback implements V2TIMCallback {
    /**
     * This is a raw list whose elements are not type-checked here; they go into the event as
     * given. An empty list still produces an event.
     */
    public final ArrayList messageIds;
    public final CompletionHandler completionHandler;

    public DeleteMessagesCallback(ArrayList messageIds, CompletionHandler completionHandler) {
        this.messageIds = messageIds;
        this.completionHandler = completionHandler;
    }

    @Override
    public void onError(int code, String desc) {
        if (completionHandler != null) {
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onSuccess() {
        MessageEventDispatcher.dispatchEvent("onMessageDeleted", MapsKt.mapOf(
                TuplesKt.to("messageIDList", messageIds)
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
