/*
 * Adapts the room engine's battle-request callback to the public BattleRequestCallback. A failure
 * is logged and passed on as the numeric error value with its message. A success is logged, the
 * engine battle info is rebuilt as a public BattleInfo, and the per-entry code map is reduced to
 * integer values before reaching the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback

internal class BattleRequestForwarder(
    private val store: BattleStoreImpl,
    private val callback: BattleRequestCallback?
) : TUILiveBattleManager.BattleRequestCallback {

    override fun onError(error: TUICommonDefine.Error, errorMessage: String) {
        store.logger.error("Response: requestBattle failed code=${error.value}, message=$errorMessage")
        // A null callback means the outcome is only logged.
        callback?.onError(error.value, errorMessage)
    }

    override fun onSuccess(battleInfo: TUILiveBattleManager.BattleInfo, codeMap: Map<String, TUILiveBattleManager.BattleCode>) {
        store.logger.info("Response: requestBattle success")
        // Each engine BattleCode becomes its numeric value under the same key, so the caller never
        // handles engine enum types.
        val convertedMap = codeMap.mapValues { it.value.value }
        callback?.onSuccess(
            BattleInfo(
                battleID = battleInfo.battleId,
                config = BattleConfig(
                    duration = battleInfo.config.duration,
                    needResponse = battleInfo.config.needResponse,
                    extensionInfo = battleInfo.config.extensionInfo
                ),
                startTime = battleInfo.startTime,
                endTime = battleInfo.endTime
            ),
            convertedMap
        )
    }
}
