/*
 * Adapts an engine value callback whose result is a list to a CompletionHandler that carries no
 * value. Success is reported without the list, and an error passes through with its code and
 * message. A null handler makes both outcomes no-ops.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

import java.util.List;

public final class ListCompletionCallback implements TUICommonDefine.ValueCallback {
    public final CompletionHandler completion;

    public ListCompletionCallback(CompletionHandler completionHandler) {
        this.completion = completionHandler;
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            // Null messages are forwarded as empty strings.
            if (errMsg == null) {
                errMsg = "";
            }
            completionHandler.onFailure(errCode, errMsg);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
