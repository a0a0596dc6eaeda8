/*
 * Completes a single-message delete. On SDK success it broadcasts an onMessageDeleted event
 * carrying the one ID, then notifies the handler. On error, only the handler hears of it.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class DeleteMessageCallback implements V2TIMCallback {
    public final String messageId;
    public final CompletionHandler completionHandler;

    public DeleteMessageCallback(String messageId, CompletionHandler completionHandler) {
        this.messageId = messageId;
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
        // The ID is wrapped in a one-element list so listeners get the same messageIDList shape as
        // a batch delete. The event is dispatched before the handler is invoked.
        MessageEventDispatcher.dispatchEvent("onMessageDeleted", MapsKt.mapOf(
                TuplesKt.to("messageIDList", CollectionsKt.listOf(messageId))
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
