/*
 * Finishes a recall. Once the SDK reports success, it dispatches an onMessageRecalled event
 * carrying the message ID and then notifies the handler. An SDK error skips the event and goes to
 * the handler alone, with a null description replaced by an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class RecallMessageCallback implements V2TIMCallback {
    public final String messageId;
    public final CompletionHandler completionHandler;

    public RecallMessageCallback(String messageId, CompletionHandler completionHandler) {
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
        // Only the ID is sent, so listeners must look up the message themselves.
        MessageEventDispatcher.dispatchEvent("onMessageRecalled", MapsKt.mapOf(
                TuplesKt.to("messageID", messageId)
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
