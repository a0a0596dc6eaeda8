/*
 * Groups the observable flows for a live room's audience: the listed users, a count and the users
 * banned from messaging.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LiveAudienceState(
    val audienceList: StateFlow<List<LiveUserInfo>>,
    val audienceCount: StateFlow<Int>,
    val messageBannedUserList: StateFlow<List<LiveUserInfo>>,
)
