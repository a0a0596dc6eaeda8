/*
 * Reports the outcome of clearing the group application unread count. On success it zeroes the
 * store's applicationUnreadCount and then calls the optional CompletionHandler. Errors leave the
 * store alone and reach only the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class ClearUnreadCallback implements V2TIMCallback {
    public final GroupStoreImpl store;
    public final CompletionHandler completionHandler;

    public ClearUnreadCallback(GroupStoreImpl store, CompletionHandler completionHandler) {
        this.store = store;
        this.completionHandler = completionHandler;
    }

    @Override
    public final void onSuccess() {
        // The reset happens before the handler check, so the count is cleared even when no handler
        // was given.
        store.applicationUnreadCount.setValue(0);
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }

    @Override
    public final void onError(int code, String desc) {
        if (completionHandler != null) {
            String message = desc != null ? desc : "Clear group application unread failed";
            completionHandler.onFailure(code, message);
        }
    }
}
