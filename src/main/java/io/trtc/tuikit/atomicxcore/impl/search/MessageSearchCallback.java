/*
 * Bridges an IM SDK message search callback to a suspended coroutine. A non-null result resumes
 * the caller with that result as its value, while an SDK error or a null result resumes it with an
 * ErrorInfo failure.
 */
package io.trtc.tuikit.atomicxcore.impl.search;

import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

import kotlin.ResultKt;
import kotlin.coroutines.SafeContinuation;

public final class MessageSearchCallback implements V2TIMValueCallback<V2TIMMessageSearchResult> {
    public final SafeContinuation continuation;

    public MessageSearchCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        // A null SDK message is replaced by fixed text, and the code is kept.
        ErrorInfo errorInfo = new ErrorInfo(code, (message == null ? "Message search failed" : message));
        continuation.resumeWith(ResultKt.createFailure(errorInfo));
    }

    @Override
    public final void onSuccess(V2TIMMessageSearchResult result) {
        // A null success value becomes a failure with code -1, so the caller never receives null
        // as a search result.
        if (result != null) {
            continuation.resumeWith(result);
        }
        if (result != null) {
            return;
        }
        ErrorInfo errorInfo = new ErrorInfo(-1, "Internal error");
        continuation.resumeWith(ResultKt.createFailure(errorInfo));
    }
}
