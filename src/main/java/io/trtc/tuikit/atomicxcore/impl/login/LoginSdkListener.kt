/*
 * Receives session events that the IM SDK pushes once login has registered this listener, and
 * keeps the store's status and profile current. A forced offline and an expired signature both set
 * the status to UNLOGIN before telling each registered LoginListener. A self-info update replaces
 * the whole profile with the SDK's values.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo

import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class LoginSdkListener(
    private val store: LoginStoreImpl
) : V2TIMSDKListener() {

    override fun onKickedOffline() {
        store.loginStatus.value = LoginStatus.UNLOGIN
        store.loginListeners.forEachListener { onKickedOffline() }
    }

    override fun onUserSigExpired() {
        store.loginStatus.value = LoginStatus.UNLOGIN
        store.loginListeners.forEachListener { onLoginExpired() }
    }

    override fun onSelfInfoUpdated(info: V2TIMUserFullInfo?) {
        // A null update is ignored, and the profile stays as it was.
        info ?: return
        store.userProfile.value = UserProfile(
            userID = info.userID,
            nickname = info.nickName,
            avatarURL = info.faceUrl,
            selfSignature = info.selfSignature,
            gender = Gender.parse(info.gender),
            role = info.role,
            level = info.level,
            birthday = info.birthday,
            allowType = AllowType.parse(info.allowType),
            customInfo = info.customInfo
        )
    }
}
