/*
 * Adapts an engine callback that returns no result to a CompletionHandler, passing success, error
 * code and message straight through. With a null handler, both outcomes are ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class CallbackCompletionAdapter implements TUICommonDefine.Callback {
    public final CompletionHandler completion;

    public CallbackCompletionAdapter(CompletionHandler completionHandler) {
        this.completion = completionHandler;
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            // An empty string stands in for a null message, so onFailure never gets null text.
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
