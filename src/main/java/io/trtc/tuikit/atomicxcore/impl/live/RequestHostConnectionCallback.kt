/*
 * Handles the engine's answer to a host connection request aimed at one live: a per-live result
 * map decides success, and every failure reported to the handler first removes that live's entries
 * from the owner's seatUsers.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RequestHostConnectionCallback(
    private val owner: CoHostStoreImpl,
    private val liveId: String?,
    private val handler: CompletionHandler?,
) : TUILiveConnectionManager.ConnectionRequestCallback {
    override fun onSuccess(resultMap: Map<String, TUILiveConnectionManager.ConnectionCode>?) {
        owner.logger.sendLog(0, "Response: requestHostConnection success")
        // A null map ends here without calling the handler at all.
        if (resultMap == null) return
        if (resultMap.containsKey(liveId)) {
            val result = resultMap[liveId]
            if (result == TUILiveConnectionManager.ConnectionCode.SUCCESS) {
                handler?.onSuccess()
            } else {
                owner.seatUsers.value = owner.seatUsers.value.filter { it.liveID != liveId }
                // A null code is reported as -1 with an empty message; otherwise the code's value
                // and enum name are used.
                handler?.onFailure(result?.value ?: -1, result?.name ?: "")
            }
        } else {
            // A map that lacks the requested live gets the same cleanup, and the handler receives
            // -1 with an empty message.
            owner.seatUsers.value = owner.seatUsers.value.filter { it.liveID != liveId }
            handler?.onFailure(-1, "")
        }
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        owner.logger.sendLog(2, "Response: requestHostConnection failed code=${error.value}, message=$message")
        owner.seatUsers.value = owner.seatUsers.value.filter { it.liveID != liveId }
        handler?.onFailure(error.value, message)
    }
}
