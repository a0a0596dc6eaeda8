/*
 * Turns an SDK V2TIMCallback into the resumption of a waiting coroutine. Failure goes through
 * ContinuationResumer with the SDK code and message in an ErrorInfo, and success resumes with
 * Unit.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

public final class SuccessUnitCallback implements V2TIMCallback {
    /**
     * Resumed exactly once per SDK reply, so an instance must not be reused for a second request.
     */
    public final Continuation continuation;

    public SuccessUnitCallback(Continuation continuation) {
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
