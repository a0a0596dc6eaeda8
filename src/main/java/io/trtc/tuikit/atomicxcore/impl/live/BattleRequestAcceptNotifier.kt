/*
 * Tells a battle listener that a battle request was accepted, passing the engine battle ID with
 * the inviter and invitee converted to seat user info; each instance is a function value run once
 * per listener.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

internal class BattleRequestAcceptNotifier(
    private val battleInfo: TUILiveBattleManager.BattleInfo,
    private val inviter: TUILiveBattleManager.BattleUser?,
    private val invitee: TUILiveBattleManager.BattleUser?,
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        listener.onBattleRequestAccept(
            battleID = battleInfo.battleId,
            inviter = BattleUserConverter.toSeatUserInfo(inviter),
            invitee = BattleUserConverter.toSeatUserInfo(invitee)
        )
    }
}
