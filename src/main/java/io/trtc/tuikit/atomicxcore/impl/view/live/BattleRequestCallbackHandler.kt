/*
 * Converts a BattleRequestCallback result into the shape of the older
 * LiveCoreViewDefine.BattleRequestCallback. Errors become a TUICommonDefine.Error, and success
 * reports the battle ID with a list of user IDs.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

class BattleRequestCallbackHandler(
    @JvmField val callback: LiveCoreViewDefine.BattleRequestCallback?
) : BattleRequestCallback {

    override fun onError(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
        // Keeps only the IDs whose result code is 0
        val succeededIDs = resultMap
            .filterValues { it == 0 }
            .keys
            .toList()
        // For resultMap {a=0, b=1}, the callback receives [a]. An empty map yields an empty list.
        callback?.onSuccess(battleInfo.battleID, succeededIDs)
    }
}
