/*
 * Resumes a coroutine with a string-to-string map from an SDK call, or fails it through
 * ContinuationResumer with the SDK code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

public final class GroupMapContinuationCallback implements V2TIMValueCallback<Map<String, String>> {
    public final Continuation continuation;

    public GroupMapContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String message) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(Integer.valueOf(code), message), continuation);
    }

    @Override
    public final void onSuccess(Map<String, String> result) {
        // A null map becomes an empty map, so the resumed caller can read keys without a null
        // check.
        Map map = (Map) result;
        // Result is an inline class, so a success value is passed as is.
        continuation.resumeWith(map == null ? MapsKt.emptyMap() : map);
    }
}
