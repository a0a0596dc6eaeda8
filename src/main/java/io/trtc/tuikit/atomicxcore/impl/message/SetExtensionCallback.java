/*
 * Adapts the IM SDK's batch result for an extension set into a CompletionHandler. Each per-key
 * result with a nonzero code is printed to standard output, but the handler still receives
 * onSuccess. A partly failed set therefore looks successful to the caller. Only onError, for the
 * request as a whole, reports failure.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

import java.util.List;

public final class SetExtensionCallback implements V2TIMValueCallback<List<V2TIMMessageExtensionResult>> {
    /**
     * May be null. Every path checks it, so with a null handler the outcome is dropped.
     */
    public final CompletionHandler completionHandler;

    public SetExtensionCallback(CompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    @Override
    public void onError(int code, String desc) {
        if (completionHandler != null) {
            // A null description is replaced by an empty string before it reaches the handler.
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onSuccess(List<V2TIMMessageExtensionResult> results) {
        if (results != null) {
            for (V2TIMMessageExtensionResult r : results) {
                // Zero means the key was set. For example, code 7 on key "vote" prints key=vote,
                // code=7 and the result info, and the loop moves on.
                if (r.getResultCode() != 0) {
                    V2TIMMessageExtension extension = r.getExtension();
                    String msg = "[MessageActionStore] Failed to set extension: key="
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
