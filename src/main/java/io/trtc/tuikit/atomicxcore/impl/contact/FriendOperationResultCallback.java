/*
 * Completes a cancellable coroutine from a friend operation's result list, judging only its first
 * entry: a zero code resumes with Unit, while a nonzero code, a missing entry or an SDK error
 * resumes with an ErrorInfo failure.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

public final class FriendOperationResultCallback implements V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
    public final CancellableContinuationImpl<Unit> continuation;

    public FriendOperationResultCallback(CancellableContinuationImpl<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(List<V2TIMFriendOperationResult> data) {
        // For [code 0, code 7] the second entry is never read, so the whole call counts as
        // success.
        V2TIMFriendOperationResult result = data != null ? CollectionsKt.firstOrNull(data) : null;
        if (result != null && result.getResultCode() == 0) {
            continuation.resumeWith(Unit.INSTANCE);
        } else {
            // With no entry both ErrorInfo fields are null; otherwise it carries the entry's own
            // code and info.
            ContinuationResumer.resumeWithFailure(
                new ErrorInfo(
                    result != null ? result.getResultCode() : null,
                    result != null ? result.getResultInfo() : null
                ),
                continuation
            );
        }
    }

    @Override
    public void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
