/*
 * Connects a leave-group SDK call to its suspended caller, resuming the continuation with Unit on
 * success.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GroupLeaveCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public GroupLeaveCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        // On failure, code and desc go unchanged into an ErrorInfo, which
        // ContinuationResumer.resumeWithFailure receives together with the continuation.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
