/*
 * Copies the logged-in user's id, nickname and avatar into the call store's self info whenever
 * they change.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.login.UserProfile

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SelfProfileCollector(private val store: CallStoreImpl) : FlowCollector<UserProfile?> {
    override suspend fun emit(value: UserProfile?) {
        // A null profile, such as when no user is logged in, leaves self info as it is.
        val profile = value ?: return
        val selfInfo = store.selfInfoFlow.value
        // An unchanged profile is skipped, so there is no log line and no new flow value.
        if (selfInfo.id == profile.userID &&
            selfInfo.name == profile.nickname &&
            selfInfo.avatarURL == profile.avatarURL) return
        CallLogger.logCallState(
            0,
            "self info changed, id:${profile.userID} name:${profile.nickname} avatar:${profile.avatarURL}"
        )
        // A null nickname falls back to the user id, a null avatar becomes empty, and fields such
        // as status are kept.
        store.selfInfoFlow.update {
            it.copy(
                id = profile.userID,
                name = profile.nickname ?: profile.userID,
                avatarURL = profile.avatarURL.orEmpty()
            )
        }
    }
}
