/*
 * Behaves exactly like ListContinuationCallback: a string-list SDK result resumes the Unit
 * continuation, and an error goes as an ErrorInfo to ContinuationResumer.resumeWithFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ValueContinuationCallback implements V2TIMValueCallback<List<? extends String>> {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public ValueContinuationCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess(List<? extends String> result) {
        // Whatever list arrives, empty or null, is ignored, and the caller is resumed with Unit.
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
