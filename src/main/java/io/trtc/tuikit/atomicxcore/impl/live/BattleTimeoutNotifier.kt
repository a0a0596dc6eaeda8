/*
 * Holds one timed-out battle request and, for each BattleListener it is applied to, reports the
 * battle ID with requester and invitee converted to SeatUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Notify battle request timeout to all listeners
 */
internal class BattleTimeoutNotifier(
    val battleInfo: TUILiveBattleManager.BattleInfo,
    val requester: TUILiveBattleManager.BattleUser?,
    val invitee: TUILiveBattleManager.BattleUser?
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        // Requester and invitee may be null and are handed to the converter as they are.
        listener.onBattleRequestTimeout(
            battleInfo.battleId,
            BattleUserConverter.toSeatUserInfo(requester),
            BattleUserConverter.toSeatUserInfo(invitee)
        )
    }
}
