/*
 * Resumes a coroutine with the V2TIMGroupInfo from a group-info query, or fails it with an
 * ErrorInfo. Only the first entry of the returned list is looked at, and any further entries are
 * ignored. The SDK's top-level success does not settle the outcome; the entry's own result code
 * does.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

public final class GroupInfoContinuationCallback implements V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
    public final Continuation continuation;

    public GroupInfoContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(Integer.valueOf(code), message), continuation);
    }

    @Override
    public final void onSuccess(List<V2TIMGroupInfoResult> result) {
        List list = (List) result;
        V2TIMGroupInfoResult groupInfoResult;
        if (list != null) {
            // firstOrNull returns null for an empty list, so an empty result ends up on the
            // failure path along with a null list.
            groupInfoResult = (V2TIMGroupInfoResult) CollectionsKt.firstOrNull(list);
        } else {
            groupInfoResult = null;
        }
        // An entry code of 0 means success; any other code fails the coroutine even though the
        // overall SDK call succeeded.
        if (groupInfoResult != null && groupInfoResult.getResultCode() == 0) {
            // Result is an inline class, so a success value is passed as is.
            continuation.resumeWith(groupInfoResult.getGroupInfo());
            return;
        }
        // With no entry, both the code and the message in ErrorInfo are null; otherwise they are
        // the entry's code and message.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(groupInfoResult != null
                ? Integer.valueOf(groupInfoResult.getResultCode()) : null,
                groupInfoResult != null ? groupInfoResult.getResultMessage() : null), continuation);
    }
}
