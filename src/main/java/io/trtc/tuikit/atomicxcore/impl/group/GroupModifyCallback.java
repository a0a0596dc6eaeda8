/*
 * Resumes a suspended group-modify call from the SDK's answer. Unlike the neighbouring callbacks,
 * it holds a plain Continuation rather than a CancellableContinuationImpl.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class GroupModifyCallback implements V2TIMCallback {
    public final Continuation<? super Unit> continuation;

    public GroupModifyCallback(Continuation<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        // Result is an inline class, so a success value is passed as is.
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        // Failure sends an ErrorInfo with the raw code and desc, plus this continuation, to
        // ContinuationResumer.resumeWithFailure.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
