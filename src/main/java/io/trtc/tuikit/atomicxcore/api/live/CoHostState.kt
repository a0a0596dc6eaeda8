package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * Each field is a StateFlow, so observers read the current value at once and then receive later
 * changes.
 */
data class CoHostState(
    /**
     * co-host status.
     */
    val coHostStatus: StateFlow<CoHostStatus>,
    /**
     * Connected rooms list.
     */
    val connected: StateFlow<List<SeatUserInfo>>,
    /**
     * Invitees list.
     */
    val invitees: StateFlow<List<SeatUserInfo>>,
    /**
     * Applicant.
     */
    val applicant: StateFlow<SeatUserInfo?>,
    /**
     * Paging cursor for the candidate list.
     */
    val candidatesCursor: StateFlow<String>,
    /**
     * Candidate list.
     */
    val candidates: StateFlow<List<SeatUserInfo>>,
)
