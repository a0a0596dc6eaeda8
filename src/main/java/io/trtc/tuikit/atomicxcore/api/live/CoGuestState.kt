/*
 * Groups four co-guest lists as StateFlows: connected users are seat users, while invitees,
 * applicants and candidates are live users.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class CoGuestState(
    val connected: StateFlow<List<SeatUserInfo>>,
    val invitees: StateFlow<List<LiveUserInfo>>,
    val applicants: StateFlow<List<LiveUserInfo>>,
    val candidates: StateFlow<List<LiveUserInfo>>
)
