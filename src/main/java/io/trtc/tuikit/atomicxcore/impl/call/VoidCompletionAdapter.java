/*
 * Forwards the success or failure of an engine operation with no return value to an optional
 * CompletionHandler. When the handler is null, nothing happens on either outcome.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class VoidCompletionAdapter implements TUICommonDefine.Callback {
    public final CompletionHandler completion;

    public VoidCompletionAdapter(CompletionHandler completionHandler) {
        this.completion = completionHandler;
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            // The handler gets an empty string rather than null when the engine supplies no
            // message.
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
