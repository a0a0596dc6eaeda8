/*
 * Adapts a V2TIMValueCallback that yields a list of strings to a coroutine expecting Unit, so only
 * whether the call succeeded reaches the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ListContinuationCallback implements V2TIMValueCallback<List<? extends String>> {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public ListContinuationCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess(List<? extends String> result) {
        // The strings in result are dropped, and a null list causes no problem because it is never
        // read.
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
