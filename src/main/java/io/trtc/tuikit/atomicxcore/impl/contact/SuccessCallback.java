/*
 * Bridges a result-less SDK call to a cancellable Unit continuation: onSuccess resumes it normally
 * and onError resumes it with an ErrorInfo carrying the SDK's code and description unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMCallback;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

public final class SuccessCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<Unit> continuation;

    public SuccessCallback(CancellableContinuationImpl<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public void onError(int code, String desc) {
        // No fallback text is substituted for a null desc, unlike the CompletionHandler callbacks.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
