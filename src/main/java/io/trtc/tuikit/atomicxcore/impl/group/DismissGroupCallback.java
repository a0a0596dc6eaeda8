/*
 * Passes a dismiss-group result to a CompletionHandler that may be null; with no handler, both
 * callbacks do nothing. A null error message is replaced by a fixed failure text.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class DismissGroupCallback implements V2TIMCallback {
    public final CompletionHandler handler;

    public DismissGroupCallback(CompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onError(int code, String message) {
        // Copied to a local and null-checked, so a callback built without a handler is silently
        // skipped.
        CompletionHandler handler = this.handler;
        if (handler != null) {
            handler.onFailure(code, message == null ? "Dismiss group failed" : message);
        }
    }

    @Override
    public final void onSuccess() {
        CompletionHandler handler = this.handler;
        if (handler != null) {
            handler.onSuccess();
        }
    }
}
