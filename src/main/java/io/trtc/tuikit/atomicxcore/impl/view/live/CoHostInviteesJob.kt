/*
 * Suspending function object that, when run in a coroutine, passes its CoHostStore to
 * owner.collectCoHostInvitees and ends when that call returns.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.CoHostStore

import kotlinx.coroutines.CoroutineScope

class CoHostInviteesJob(
    @JvmField val owner: LiveStateSynchronizer,
    @JvmField val store: CoHostStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.collectCoHostInvitees(store)
    }
}
