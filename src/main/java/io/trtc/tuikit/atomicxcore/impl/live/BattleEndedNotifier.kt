/*
 * Turns one ended engine battle into the public battle types and hands it to a listener; each
 * instance is a function value that is applied to every listener in turn.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Tells each listener that a battle ended: ALL_MEMBER_EXIT when the others left, else TIME_OVER.
 */
internal class BattleEndedNotifier(
    private val battleInfo: TUILiveBattleManager.BattleInfo,
    private val reason: TUILiveBattleManager.BattleStoppedReason?,
) : (BattleListener) -> Unit {
    /**
     * A fresh BattleInfo and BattleConfig are built on every call, so no two listeners share an
     * object, each filled field by field from the engine record.
     */
    override fun invoke(listener: BattleListener) {
        val battleId = battleInfo.battleId
        listener.onBattleEnded(BattleInfo(
            battleID = battleId,
            config = BattleConfig(
                duration = battleInfo.config.duration,
                needResponse = battleInfo.config.needResponse,
                extensionInfo = battleInfo.config.extensionInfo
            ),
            startTime = battleInfo.startTime,
            endTime = battleInfo.endTime
        ), reason = if (reason == TUILiveBattleManager.BattleStoppedReason.OTHER_EXIT) BattleEndedReason.ALL_MEMBER_EXIT
        else BattleEndedReason.TIME_OVER)
    }
}
