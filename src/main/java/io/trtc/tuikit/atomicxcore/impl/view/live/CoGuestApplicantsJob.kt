/*
 * Suspending function object that, when invoked in a coroutine, hands its CoGuestStore to
 * owner.collectCoGuestApplicants and finishes when that call completes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore

import kotlinx.coroutines.CoroutineScope

class CoGuestApplicantsJob(
    @JvmField val owner: LiveStateSynchronizer,
    @JvmField val store: CoGuestStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.collectCoGuestApplicants(store)
    }
}
