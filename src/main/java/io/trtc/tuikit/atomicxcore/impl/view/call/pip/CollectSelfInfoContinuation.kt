/*
 * Resumes CallPipView.collectSelfInfo after it suspends, keeping its view, last delivered value
 * and label. The suppression allows use of the internal ContinuationImpl and Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CollectSelfInfoContinuation(
    @JvmField val outer: CallPipView,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var result: Any? = null
    @JvmField var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result   = result.value
        // Sets the sign bit and keeps the lower label bits.
        this.label   = label or Integer.MIN_VALUE
        return CallPipView.collectSelfInfo(outer, this)
    }
}
