/*
 * Wraps a battle-started event as a function applied to each BattleListener, giving every listener
 * the same seat user and seat list.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

/**
 * Notify battle started event
 */
internal class BattleStartedNotifier(
    val battleStore: BattleStoreImpl,
    val seatUser: SeatUserInfo,
    val seatList: ArrayList<SeatUserInfo>
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        // The battle info is read when each listener is called, not when the notifier is built,
        // and it must be non-null or the !! throws.
        listener.onBattleStarted(battleStore.battleInfoFlow.value!!, seatUser, seatList)
    }
}
