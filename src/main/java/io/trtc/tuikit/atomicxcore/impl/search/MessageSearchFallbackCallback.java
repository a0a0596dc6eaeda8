/*
 * Resumes a suspended message search with the IM SDK's answer, in the same way as
 * MessageSearchCallback. A non-null result becomes the success value, while an error or a null
 * result becomes an ErrorInfo failure.
 */
package io.trtc.tuikit.atomicxcore.impl.search;

import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

import kotlin.ResultKt;
import kotlin.coroutines.SafeContinuation;

public final class MessageSearchFallbackCallback implements V2TIMValueCallback<V2TIMMessageSearchResult> {
    public final SafeContinuation continuation;

    public MessageSearchFallbackCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        // The SDK error code is kept, and a missing message becomes the fixed text.
        ErrorInfo errorInfo = new ErrorInfo(code, (message == null ? "Message search failed" : message));
        continuation.resumeWith(ResultKt.createFailure(errorInfo));
    }

    @Override
    public final void onSuccess(V2TIMMessageSearchResult result) {
        // The two null checks split the paths, so each onSuccess call resumes exactly once.
        if (result != null) {
            continuation.resumeWith(result);
        }
        if (result != null) {
            return;
        }
        // Code -1 marks a success with no result; for example, onSuccess(null) resumes with
        // ErrorInfo(-1, "Internal error").
        ErrorInfo errorInfo = new ErrorInfo(-1, "Internal error");
        continuation.resumeWith(ResultKt.createFailure(errorInfo));
    }
}
