/*
 * Wraps a received battle request as a function object that, when invoked with a BattleListener,
 * passes the battle ID and both users to onBattleRequestReceived. Here both users are non-null.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

class BattleRequestReceivedEvent(
    private val battleInfo: TUILiveBattleManager.BattleInfo,
    private val initiator: TUILiveBattleManager.BattleUser,
    private val receiver: TUILiveBattleManager.BattleUser
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        // Users are converted inside invoke, so each listener the event is delivered to triggers a
        // fresh conversion.
        listener.onBattleRequestReceived(
            battleInfo.battleId,
            BattleUserConverter.toSeatUserInfo(initiator),
            BattleUserConverter.toSeatUserInfo(receiver)
        )
    }
}
