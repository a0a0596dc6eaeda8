package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

/**
 * Bridges an IM SDK value callback into a suspended coroutine, resuming it exactly once with
 * either the list or an ErrorInfo failure.
 */
public final class ContactListCallback<T> implements V2TIMValueCallback<List<T>> {
    public final Continuation<? super List<T>> continuation;

    public ContactListCallback(Continuation<? super List<T>> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(List<T> data) {
        // A null list from the SDK resumes with an empty list, so the awaiting code never receives
        // null. Result is an inline class, so a success value is passed as is.
        continuation.resumeWith(data != null ? data : CollectionsKt.emptyList());
    }

    @Override
    public void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
