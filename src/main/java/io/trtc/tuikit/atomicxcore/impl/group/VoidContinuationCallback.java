/*
 * Completes a suspended coroutine when an SDK operation with no result value finishes. An error
 * becomes an ErrorInfo failure via ContinuationResumer, and success resumes the continuation with
 * Unit.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

public final class VoidContinuationCallback implements V2TIMCallback {
    /**
     * The coroutine stays suspended until one of the two callbacks resumes this continuation,
     * which may happen only once.
     */
    public final Continuation continuation;

    public VoidContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(Integer.valueOf(code), message), continuation);
    }

    @Override
    public final void onSuccess() {
        // Result is an inline class, so a success value is passed as is.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
