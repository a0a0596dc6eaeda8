/*
 * Receives the result of the profile fetch that LoginCallback starts after a successful login, and
 * stores it as the current profile. SDK fields are converted through Gender.parse and
 * AllowType.parse. No caller waits on this fetch, so errors are only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class UserInfoFetchCallback(
    private val store: LoginStoreImpl
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {

    override fun onError(code: Int, desc: String?) {
        store.logger.sendLog(2, "API: getUsersInfo failed code=$code, desc=$desc")
    }

    override fun onSuccess(data: List<V2TIMUserFullInfo>?) {
        // Only the first entry is used, since the request asks for one user. A null or empty list
        // leaves the profile unchanged.
        data?.firstOrNull()?.let { info ->
            val userProfile = UserProfile(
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
            store.userProfile.value = userProfile
        }
    }
}
