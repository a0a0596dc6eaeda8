/*
 * Passes a quit-group result to a CompletionHandler that may be null, skipping both callbacks when
 * none is set. A null SDK error message is replaced by a fixed failure text.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class QuitGroupCallback implements V2TIMCallback {
    public final CompletionHandler handler;

    public QuitGroupCallback(CompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onError(int code, String message) {
        // The null check lets a caller leave out the handler without onError throwing.
        CompletionHandler handler = this.handler;
        if (handler != null) {
            handler.onFailure(code, message == null ? "Quit group failed" : message);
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
