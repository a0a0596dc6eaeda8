/*
 * Runs the second stage of login. Once the first step succeeds, it logs into TUIRoomEngine with
 * the same credentials, and the caller's success hook fires only after that engine login also
 * succeeds.
 */
package uts.sdk.modules.tuikitAtomicX

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class LoginCallback(
    private val options: LoginOptions?
) : CompletionHandler {
    override fun onSuccess() {
        // sdkAppID is narrowed to Int for the engine call, and userID and userSig pass through
        // unchanged.
        TUIRoomEngine.login(context, options?.sdkAppID!!.toInt(), options?.userID,
            options?.userSig,
            object : TUIRoomDefine.ActionCallback {
                override fun onSuccess() {
                    console.log("$RTC_TAG login success")
                    options?.success?.invoke()
                }

                override fun onError(error: TUICommonDefine.Error?, message: String?) {
                    console.log("$RTC_TAG login failed ,errorCode: $error, message: $message")
                    // A null engine error becomes code 0, and a null message becomes an empty
                    // string.
                    options?.fail?.invoke(error?.value ?: 0, message ?: "")
                }
            })
    }

    override fun onFailure(error: Int, errMsg: String) {
        console.log("$RTC_TAG login failed ,error: $error, errMsg: $errMsg")
        options?.fail?.invoke(error, errMsg)
    }
}
