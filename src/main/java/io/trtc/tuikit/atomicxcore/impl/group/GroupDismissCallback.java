/*
 * Resumes a coroutine that is waiting on a group dismissal; the SDK's bare success resumes it with
 * Unit, as there is no value to return.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GroupDismissCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public GroupDismissCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void onError(int code, String desc) {
        // Errors pass their code and desc, unchanged and possibly null, as an ErrorInfo to
        // ContinuationResumer.resumeWithFailure along with this continuation.
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), continuation);
    }
}
