/*
 * Passes a join-group result to a CompletionHandler that may be null, doing nothing when it is
 * absent. A null error message becomes a fixed failure text, so onFailure always receives a
 * non-null message.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class JoinGroupCallback implements V2TIMCallback {
    public final CompletionHandler handler;

    public JoinGroupCallback(CompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onError(int code, String message) {
        // Null-checked before each call, so a caller that passes no handler does not crash when
        // the SDK reports back.
        CompletionHandler handler = this.handler;
        if (handler != null) {
            handler.onFailure(code, message == null ? "Join group failed" : message);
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
