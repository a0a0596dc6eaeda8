/*
 * Resumes a coroutine with the group list from an SDK query, or fails it with an ErrorInfo built
 * from the SDK code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

public final class GroupListContinuationCallback implements V2TIMValueCallback<List<V2TIMGroupInfo>> {
    public final Continuation continuation;

    public GroupListContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(Integer.valueOf(code), message), continuation);
    }

    @Override
    public final void onSuccess(List<V2TIMGroupInfo> result) {
        // A null list from the SDK becomes an empty list, so the resumed caller never receives
        // null and can iterate the result at once.
        List list = (List) result;
        // Result is an inline class, so a success value is passed as is.
        continuation.resumeWith(list == null ? CollectionsKt.emptyList() : list);
    }
}
