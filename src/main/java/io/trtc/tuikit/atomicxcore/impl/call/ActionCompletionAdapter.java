/*
 * Bridges an engine callback that returns no result to the caller's CompletionHandler, passing
 * success, error code and message straight through. When the handler is null, both outcomes are
 * dropped silently.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class ActionCompletionAdapter implements TUICommonDefine.Callback {
    public final CompletionHandler completion;

    public ActionCompletionAdapter(CompletionHandler completionHandler) {
        this.completion = completionHandler;
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            // A null engine message becomes an empty string, so the handler never receives null
            // text.
            if (errMsg == null) {
                errMsg = "";
            }
            completionHandler.onFailure(errCode, errMsg);
        }
    }

    @Override
    public final void onSuccess() {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
