/*
 * Passes a group-creation result to a CreateGroupCompletionHandler, with a fixed failure text in
 * place of a null error message.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler;

public final class CreateGroupCallback implements V2TIMValueCallback<String> {
    public final CreateGroupCompletionHandler handler;

    public CreateGroupCallback(CreateGroupCompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onError(int code, String message) {
        handler.onFailure(code, message == null ? "Create group failed" : message);
    }

    @Override
    public final void onSuccess(String result) {
        // A null group ID reaches the handler as an empty string, so onSuccess is never given
        // null.
        String groupId = (String) result;
        handler.onSuccess(groupId == null ? "" : groupId);
    }
}
