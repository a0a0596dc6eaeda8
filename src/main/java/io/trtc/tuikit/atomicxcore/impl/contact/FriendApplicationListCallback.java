/*
 * Writes a fetched friend-application result into the store, then signals the optional handler; an
 * SDK error only reaches the handler and leaves the store untouched.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

import java.util.ArrayList;

public final class FriendApplicationListCallback implements V2TIMValueCallback<V2TIMFriendApplicationResult> {
    public final ContactStoreImpl store;
    public final CompletionHandler handler;

    public FriendApplicationListCallback(ContactStoreImpl store, CompletionHandler handler) {
        this.store = store;
        this.handler = handler;
    }

    @Override
    public void onSuccess(V2TIMFriendApplicationResult result) {
        // A null result resets the unread count to 0.
        store.friendApplicationUnreadCount.setValue(result != null ? result.getUnreadCount() : 0);
        // The list is replaced only when one was returned; a null result or null list keeps the
        // previously stored applications while the count still updates.
        if (result != null && result.getFriendApplicationList() != null) {
            ArrayList apps = ContactStoreImpl.toFriendApplicationInfoList(result.getFriendApplicationList());
            store.friendApplications.setValue(apps);
        }
        if (handler != null) handler.onSuccess();
    }

    @Override
    public void onError(int code, String desc) {
        if (handler != null) {
            handler.onFailure(code, desc != null ? desc : "Get friend application list failed");
        }
    }
}
