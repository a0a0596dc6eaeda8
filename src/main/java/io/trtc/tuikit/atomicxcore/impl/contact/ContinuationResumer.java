package io.trtc.tuikit.atomicxcore.impl.contact;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo;

/**
 * Shared helper that fails a continuation by wrapping the ErrorInfo as a Kotlin Result failure.
 */
public abstract class ContinuationResumer {
    public static void resumeWithFailure(ErrorInfo error, Continuation<?> continuation) {
        // A failed Result is the boxed failure itself (Result is an inline class).
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
