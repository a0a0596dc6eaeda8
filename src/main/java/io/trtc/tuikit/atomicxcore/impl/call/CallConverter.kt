/*
 * Converts between the API call types and the engine's TUICallDefine types. toTUICallParams always
 * fills offline push info from the logged-in user's profile and the device language, then copies
 * any fields given in CallParams. The two enum mappers turn engine media types and end reasons
 * into API enums, and the listener dispatchers call them when they forward engine callbacks.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import android.os.Build
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.login.LoginStore

object CallConverter {

    fun toTUICallParams(params: CallParams?): TUICallDefine.CallParams {
        val tuiParams = TUICallDefine.CallParams()

        val callInfo = TUICallDefine.OfflinePushInfo()
        // The profile is null when no user is logged in, which leaves the title null. Otherwise
        // the nickname is used first and the userID is the fallback.
        val profile = LoginStore.shared.loginState.loginUserInfo.value
        callInfo.title = profile?.nickname ?: profile?.userID
        // API 24 (N) added the locale list. Older devices read the deprecated single-locale field
        // instead.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContextProvider.getApplicationContext().resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            ContextProvider.getApplicationContext().resources.configuration.locale
        }
        // Only the language code is compared, so every regional variant of "zh" gets the Chinese
        // text and every other language gets English.
        callInfo.desc = if (locale.language.equals("zh", ignoreCase = true)) {
            "您有新的来电"
        } else {
            "You have a new call."
        }
        callInfo.setIgnoreIOSBadge(false)
        callInfo.setIOSSound("phone_ringing.mp3")
        callInfo.androidSound = "phone_ringing"
        callInfo.setIOSPushType(TUICallDefine.IOSOfflinePushType.VoIP)
        tuiParams.offlinePushInfo = callInfo

        // Push info is already attached at this point, so a null params still returns push info,
        // while room, timeout and the other fields keep their CallParams defaults.
        if (params == null) {
            return tuiParams
        }

        val roomId = TUICommonDefine.RoomId()
        roomId.strRoomId = params.roomId
        tuiParams.roomId = roomId
        tuiParams.timeout = params.timeout
        tuiParams.isEphemeralCall = params.isEphemeralCall
        tuiParams.chatGroupId = params.chatGroupId
        tuiParams.userData = params.userData
        return tuiParams
    }

    /**
     * Only Audio and Video have a match; any other value, and null, map to null, and callers
     * choose their own fallback.
     */
    fun toCallMediaType(type: TUICallDefine.MediaType?): CallMediaType? = when (type) {
        TUICallDefine.MediaType.Audio -> CallMediaType.Audio
        TUICallDefine.MediaType.Video -> CallMediaType.Video
        else -> null
    }

    /**
     * Null and unmatched reasons become Unknown, so this mapper never returns null, unlike
     * toCallMediaType.
     */
    fun toCallEndReason(reason: TUICallDefine.CallEndReason?): CallEndReason = when (reason) {
        TUICallDefine.CallEndReason.CALL_END_REASON_HANGUP -> CallEndReason.Hangup
        TUICallDefine.CallEndReason.CALL_END_REASON_LINE_BUSY -> CallEndReason.LineBusy
        TUICallDefine.CallEndReason.CALL_END_REASON_REJECT -> CallEndReason.Reject
        TUICallDefine.CallEndReason.CALL_END_REASON_NO_RESPONSE -> CallEndReason.NoResponse
        TUICallDefine.CallEndReason.CALL_END_REASON_OFFLINE -> CallEndReason.Offline
        TUICallDefine.CallEndReason.CALL_END_REASON_CANCELED -> CallEndReason.Canceled
        TUICallDefine.CallEndReason.CALL_END_REASON_OTHER_DEVICE_ACCEPTED -> CallEndReason.OtherDeviceAccepted
        TUICallDefine.CallEndReason.CALL_END_REASON_OTHER_DEVICE_REJECT -> CallEndReason.OtherDeviceReject
        TUICallDefine.CallEndReason.CALL_END_REASON_ENDBY_SERVER -> CallEndReason.EndByServer
        else -> CallEndReason.Unknown
    }
}
