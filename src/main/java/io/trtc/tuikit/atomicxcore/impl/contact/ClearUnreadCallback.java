/*
 * On success, zeroes the store's friend-application unread count and then notifies the optional
 * handler; on error, leaves the count as it was and passes the code through.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class ClearUnreadCallback implements V2TIMCallback {
    public final ContactStoreImpl store;
    public final CompletionHandler handler;

    public ClearUnreadCallback(ContactStoreImpl store, CompletionHandler handler) {
        this.store = store;
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        // Set before the handler runs, so the handler already sees the cleared count.
        store.friendApplicationUnreadCount.setValue(0);
        if (handler != null) handler.onSuccess();
    }

    @Override
    public void onError(int code, String desc) {
        if (handler != null) {
            handler.onFailure(code, desc != null ? desc : "Clear friend application unread failed");
        }
    }
}
