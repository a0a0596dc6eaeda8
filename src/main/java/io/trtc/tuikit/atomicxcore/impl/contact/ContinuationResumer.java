package io.trtc.tuikit.atomicxcore.impl.contact;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

/**
 * Shared helper that fails a continuation by wrapping the ErrorInfo as a Kotlin Result failure.
 */
public abstract class ContinuationResumer {
    public static void resumeWithFailure(ErrorInfo error, CancellableContinuationImpl<?> continuation) {
        continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(error)));
    }
}
