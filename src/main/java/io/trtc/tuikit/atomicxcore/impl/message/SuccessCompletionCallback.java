/*
 * Forwards an SDK callback's outcome to a CompletionHandler unchanged, except that a null
 * description becomes an empty string. A null handler makes both methods do nothing, and no event
 * is dispatched.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class SuccessCompletionCallback implements V2TIMCallback {
    public final CompletionHandler completionHandler;

    public SuccessCompletionCallback(CompletionHandler completionHandler) {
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
