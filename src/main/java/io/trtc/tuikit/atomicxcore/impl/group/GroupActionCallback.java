/*
 * Resumes a coroutine that is waiting on a group action once the SDK answers; success resumes it
 * with Unit, since the SDK returns no value.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GroupActionCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public GroupActionCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        // Errors are wrapped as an ErrorInfo with the raw code and desc, a null desc included, and
        // handed with the continuation to ContinuationResumer.resumeWithFailure.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
