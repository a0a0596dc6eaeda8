/*
 * Connects a join-group SDK call to its suspended caller: success resumes the continuation with
 * Unit, and failure goes through ContinuationResumer.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GroupJoinCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public GroupJoinCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        // The SDK's code and desc are kept as given inside ErrorInfo; no default message is
        // supplied when desc is null.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
