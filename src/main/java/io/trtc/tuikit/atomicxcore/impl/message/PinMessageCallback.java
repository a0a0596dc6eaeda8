/*
 * Finishes a pin or unpin request. On SDK success it broadcasts onMessagePinned with the message
 * ID, the group ID and the pinned flag, then calls the handler. On error, only the handler is
 * told, with a null description replaced by an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class PinMessageCallback implements V2TIMCallback {
    public final String messageId;
    public final String groupId;
    /**
     * True for a pin and false for an unpin. The same class serves both, and the flag is passed
     * through as isPinned.
     */
    public final boolean pinned;
    public final CompletionHandler completionHandler;

    public PinMessageCallback(String messageId, String groupId, boolean pinned, CompletionHandler completionHandler) {
        this.messageId = messageId;
        this.groupId = groupId;
        this.pinned = pinned;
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
        // The event is dispatched before the handler is invoked.
        MessageEventDispatcher.dispatchEvent("onMessagePinned", MapsKt.mapOf(
                TuplesKt.to("messageID", messageId),
                TuplesKt.to("groupID", groupId),
                TuplesKt.to("isPinned", pinned)
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
