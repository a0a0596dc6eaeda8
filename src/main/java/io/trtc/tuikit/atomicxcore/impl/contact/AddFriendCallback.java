/*
 * Adapts the SDK's add-friend result to a CompletionHandler: result code 0, or no result at all,
 * reports success, and any other code reports failure with the SDK's text or a fixed fallback
 * message.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class AddFriendCallback implements V2TIMValueCallback<V2TIMFriendOperationResult> {
    public final CompletionHandler handler;

    public AddFriendCallback(CompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(V2TIMFriendOperationResult result) {
        // A missing result is treated as success (result code 0)
        int resultCode = result != null ? result.getResultCode() : 0;
        if (resultCode == 0) {
            if (handler != null) handler.onSuccess();
        } else {
            String resultInfo = result != null ? result.getResultInfo() : null;
            if (handler != null) {
                // A result with code 5 and no info reaches the handler as onFailure(5, "Add friend
                // failed").
                handler.onFailure(resultCode, resultInfo != null ? resultInfo : "Add friend failed");
            }
        }
    }

    @Override
    public void onError(int code, String desc) {
        if (handler != null) {
            // SDK-level errors use the same fallback text when desc is null.
            handler.onFailure(code, desc != null ? desc : "Add friend failed");
        }
    }
}
