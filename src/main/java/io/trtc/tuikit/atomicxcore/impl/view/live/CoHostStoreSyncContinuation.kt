/*
 * Continuation that, when resumed, saves the result, sets the sign bit of label and re-enters
 * LiveStateSynchronizer.init with owner, null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.trtc.tuikit.atomicxcore.impl.view.live

import kotlin.coroutines.jvm.internal.ContinuationImpl

class CoHostStoreSyncContinuation(
        @JvmField val owner: LiveStateSynchronizer,
        completion: ContinuationImpl
) : ContinuationImpl(completion) {

    @JvmField
    var prevData: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // keeps the unboxed result for the resumed state machine
        prevData = result.value
        // OR with Int.MIN_VALUE changes only the sign bit, so the lower bits of label are
        // unchanged.
        label = label or Int.MIN_VALUE
        return LiveStateSynchronizer.init(owner, null, this)
    }
}
