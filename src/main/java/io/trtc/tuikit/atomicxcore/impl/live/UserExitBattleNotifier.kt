/*
 * Applied to each BattleListener, reports that the given user ID left the battle, converting the
 * engine's battle user to SeatUserInfo on every call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Notify user exited battle
 */
internal class UserExitBattleNotifier(
    val userId: String,
    val user: TUILiveBattleManager.BattleUser
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        listener.onUserExitBattle(userId, BattleUserConverter.toSeatUserInfo(user))
    }
}
