/*
 * Adapts an IM SDK group search callback to a suspended coroutine. On success it converts each
 * returned group and publishes the list, its size and a no-more flag into the owner's observable
 * fields, then resumes the caller with Unit. On error it resumes the caller with an ErrorInfo
 * failure.
 */
package io.trtc.tuikit.atomicxcore.impl.search;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo;
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.SafeContinuation;

public final class GroupSearchCallback2 implements V2TIMValueCallback<List<V2TIMGroupInfo>> {
    public final SearchStoreImpl owner;
    public final SafeContinuation continuation;

    public GroupSearchCallback2(SearchStoreImpl owner, SafeContinuation continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        // The SDK code is kept, and a null SDK message is replaced by fixed text, so the failure
        // always has a message.
        ErrorInfo errorInfo = new ErrorInfo(code, (message == null ? "Group search failed" : message));
        continuation.resumeWith(ResultKt.createFailure(errorInfo));
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(List<V2TIMGroupInfo> result) {
        List groups;
        // A null result is treated as no matches, so the fields are still updated, with a count of
        // 0.
        if (result == null) {
            groups = CollectionsKt.emptyList();
        } else {
            Iterable<V2TIMGroupInfo> iterable = result;
            Collection destination = new ArrayList();
            for (Object item : iterable) {
                // Groups the owner cannot convert come back null and are skipped, so the total
                // count below is the size after filtering.
                GroupSearchInfo searchInfo = SearchStoreImpl.toGroupSearchInfo(owner, (V2TIMGroupInfo) item);
                if (searchInfo != null) {
                    destination.add(searchInfo);
                }
            }
            groups = (List) destination;
        }
        owner.groupResults.setValue(groups);
        owner.groupTotalCount.setValue(Integer.valueOf(groups.size()));
        // Each success reports that no further page is available.
        owner.groupHasMore.setValue(Boolean.FALSE);
        // The fields are set before resuming, so code after the suspended call reads the new
        // values.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
