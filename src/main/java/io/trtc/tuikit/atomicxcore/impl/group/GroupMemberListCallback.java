/*
 * Converts the SDK's group member list into the store's member model and resumes the waiting
 * coroutine with the result. Each member goes through GroupMemberStoreImpl.toGroupMember, and SDK
 * order is kept.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GroupMemberListCallback implements V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
    public final CancellableContinuationImpl continuation;
    public final GroupMemberStoreImpl converter;

    public GroupMemberListCallback(
            CancellableContinuationImpl continuation,
            GroupMemberStoreImpl converter
    ) {
        this.continuation = continuation;
        this.converter = converter;
    }

    @Override
    public final void onSuccess(List<V2TIMGroupMemberFullInfo> members) {
        List<Object> result;
        if (members != null) {
            GroupMemberStoreImpl conv = converter;
            List<V2TIMGroupMemberFullInfo> memberList = members;
            // Capacity comes from collectionSizeOrDefault, which returns the size of any
            // Collection, so a List of 3 members gives capacity 3 and the default of 10 is not
            // used.
            ArrayList<Object> list = new ArrayList<>(
                    CollectionsKt.collectionSizeOrDefault(memberList, 10)
            );
            for (Object item : memberList) {
                V2TIMGroupMemberFullInfo member = (V2TIMGroupMemberFullInfo) item;
                list.add(conv.toGroupMember(member));
            }
            result = list;
        } else {
            // A null SDK list resumes the caller with an empty list, not null.
            result = CollectionsKt.emptyList();
        }
        // The list is passed bare to resumeWith, which reads it as a successful result.
        continuation.resumeWith(result);
    }

    @Override
    public final void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
