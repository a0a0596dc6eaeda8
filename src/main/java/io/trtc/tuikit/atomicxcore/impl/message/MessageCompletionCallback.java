/*
 * Passes an SDK callback straight through to a CompletionHandler with no side effects. A null
 * description becomes an empty string, and a null handler turns both calls into no-ops.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class MessageCompletionCallback implements V2TIMCallback {
    public final CompletionHandler completionHandler;

    public MessageCompletionCallback(CompletionHandler completionHandler) {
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
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
