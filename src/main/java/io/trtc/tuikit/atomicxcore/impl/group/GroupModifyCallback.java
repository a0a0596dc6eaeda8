package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Used for modifying group data. Success resumes with Unit, and any SDK error resumes the
 * coroutine as a failure wrapping the code and description.
 */
public final class GroupModifyCallback implements V2TIMCallback {
    public final CancellableContinuationImpl<? super Unit> continuation;

    public GroupModifyCallback(CancellableContinuationImpl<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSuccess() {
        CancellableContinuationImpl<? super Unit> cont = continuation;
        Result.Companion companion = Result.Companion;
        cont.resumeWith(Result.constructor_impl(Unit.INSTANCE));
    }

    @Override
    public final void onError(int code, String desc) {
        CancellableContinuationImpl<? super Unit> cont = continuation;
        Result.Companion companion = Result.Companion;
        ContinuationResumer.resumeWithFailure(new ErrorInfo(code, desc), cont);
    }
}
