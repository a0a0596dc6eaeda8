/*
 * Adapts the IM SDK's batch result for an extension delete into a CompletionHandler. Each per-key
 * result with a nonzero code is printed to standard output, but the handler still receives
 * onSuccess. A partial failure therefore reaches the caller only as log text. Only onError, which
 * covers the request as a whole, reports failure to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

import java.util.List;

public final class DeleteExtensionCallback implements V2TIMValueCallback<List<V2TIMMessageExtensionResult>> {
    /**
     * May be null. Every path checks it before use, so with a null handler the outcome is simply
     * dropped.
     */
    public final CompletionHandler completionHandler;

    public DeleteExtensionCallback(CompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    @Override
    public void onError(int code, String desc) {
        if (completionHandler != null) {
            // A null description is replaced by an empty string, so the handler gets no null from
            // this path.
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onSuccess(List<V2TIMMessageExtensionResult> results) {
        if (results != null) {
            for (V2TIMMessageExtensionResult r : results) {
                // Zero means the key was deleted. Any other code is printed here; for example,
                // code 5 on key "like" prints key=like, code=5 and the result info.
                if (r.getResultCode() != 0) {
                    V2TIMMessageExtension extension = r.getExtension();
                    String msg = "[MessageActionStore] Failed to delete extension: key="
                            + (extension != null ? extension.getExtensionKey() : null)
                            + ", code=" + r.getResultCode() + ", message=" + r.getResultInfo();
                    System.out.println(msg);
                }
            }
        }
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
