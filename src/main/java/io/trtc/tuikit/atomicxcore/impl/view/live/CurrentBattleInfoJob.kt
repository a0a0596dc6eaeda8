/*
 * Suspending function object that, when invoked in a coroutine, hands its BattleStore to
 * owner.collectCurrentBattleInfo and finishes when that call completes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.BattleStore

import kotlinx.coroutines.CoroutineScope

class CurrentBattleInfoJob(
    @JvmField val owner: LiveStateSynchronizer,
    @JvmField val store: BattleStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.collectCurrentBattleInfo(store)
    }
}
