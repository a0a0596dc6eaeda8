/*
 * Applies a successful profile update to the local store by merging the request into the current
 * profile. This keeps the local copy in step with what setSelfInfo sent, without fetching from the
 * server again. On failure, nothing local changes.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class SetSelfInfoCallback(
    private val store: LoginStoreImpl,
    private val profile: UserProfile,
    private val completionHandler: CompletionHandler?
) : V2TIMCallback {

    override fun onError(code: Int, desc: String?) {
        store.logger.sendLog(2, "Response: setSelfInfo failed code=$code, desc=$desc")
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        // current may be null if the profile was never fetched. In that case userID falls back to
        // an empty string, and unset fields stay null. Example: with current nickname "A" and
        // level 3, a request with only nickname "B" gives nickname "B" and level 3.
        val current = store.userProfile.value
        // Fields not given in the request keep their current values
        store.userProfile.value = UserProfile(
            userID = current?.userID ?: "",
            nickname = profile.nickname ?: current?.nickname,
            avatarURL = profile.avatarURL ?: current?.avatarURL,
            selfSignature = profile.selfSignature ?: current?.selfSignature,
            gender = profile.gender ?: current?.gender,
            role = profile.role ?: current?.role,
            level = profile.level ?: current?.level,
            birthday = profile.birthday ?: current?.birthday,
            allowType = profile.allowType ?: current?.allowType,
            customInfo = profile.customInfo ?: current?.customInfo
        )
        // The log and the completion come after the flow update, so the handler already sees the
        // merged profile.
        store.logger.sendLog(0, "Response: setSelfInfo success")
        completionHandler?.onSuccess()
    }
}
