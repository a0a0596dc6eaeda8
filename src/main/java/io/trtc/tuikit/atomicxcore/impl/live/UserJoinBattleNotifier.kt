/*
 * Applied to each BattleListener, reports that the given user ID joined the battle, converting the
 * engine's battle user to SeatUserInfo on every call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Notify user joined battle
 */
internal class UserJoinBattleNotifier(
    val userId: String,
    val user: TUILiveBattleManager.BattleUser
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        listener.onUserJoinBattle(userId, BattleUserConverter.toSeatUserInfo(user))
    }
}
