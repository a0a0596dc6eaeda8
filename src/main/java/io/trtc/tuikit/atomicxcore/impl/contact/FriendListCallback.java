package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.Result;
import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

/**
 * Bridges an IM SDK value callback into a suspended coroutine, resuming it exactly once with
 * either the list or an ErrorInfo failure.
 */
public final class FriendListCallback implements V2TIMValueCallback {
    public final CancellableContinuationImpl continuation;

    public FriendListCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(Object o) {
        List data = (List) o;
        // A null list from the SDK resumes with an empty list, so the awaiting code never receives
        // null.
        continuation.resumeWith(Result.constructor_impl(data != null ? data : CollectionsKt.emptyList()));
    }

    @Override
    public void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
