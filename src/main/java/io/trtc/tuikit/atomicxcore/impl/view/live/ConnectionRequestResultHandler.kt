/*
 * Turns one room's completion result into the callback's per-room map of connection codes. On
 * success the room maps to SUCCESS. On failure, a code equal to one of the listed connection codes
 * still goes through onSuccess with that code, and only other codes reach onError. A null callback
 * makes both paths do nothing.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ConnectionRequestResultHandler(
    private val roomId: String, private val callback: TUILiveConnectionManager.ConnectionRequestCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        // Each call builds a fresh map with exactly one entry, keyed by the room id given at
        // construction.
        val codeResult = LinkedHashMap<String, TUILiveConnectionManager.ConnectionCode>()
        // Failure codes that match a known connection code are reported per room through onSuccess
        val connectionCode = when (code) {
            TUILiveConnectionManager.ConnectionCode.SUCCESS.value -> TUILiveConnectionManager.ConnectionCode.SUCCESS
            TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXISTS.value -> TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXISTS
            TUILiveConnectionManager.ConnectionCode.CONNECTING.value -> TUILiveConnectionManager.ConnectionCode.CONNECTING
            TUILiveConnectionManager.ConnectionCode.CONNECTING_OTHER_ROOM.value -> TUILiveConnectionManager.ConnectionCode.CONNECTING_OTHER_ROOM
            TUILiveConnectionManager.ConnectionCode.CONNECTION_FULL.value -> TUILiveConnectionManager.ConnectionCode.CONNECTION_FULL
            TUILiveConnectionManager.ConnectionCode.RETRY.value -> TUILiveConnectionManager.ConnectionCode.RETRY
            else -> null
        }
        // For example, a failure code equal to CONNECTION_FULL.value gives {roomId:
        // CONNECTION_FULL} via onSuccess, not onError.
        if (connectionCode != null) {
            codeResult[roomId] = connectionCode
            callback?.onSuccess(codeResult)
        } else {
            // Unmatched codes are converted with Error.fromInt and passed along with the original
            // description.
            callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
        }
    }

    override fun onSuccess() {
        val codeResult = LinkedHashMap<String, TUILiveConnectionManager.ConnectionCode>()
        codeResult[roomId] = TUILiveConnectionManager.ConnectionCode.SUCCESS
        callback?.onSuccess(codeResult)
    }
}
