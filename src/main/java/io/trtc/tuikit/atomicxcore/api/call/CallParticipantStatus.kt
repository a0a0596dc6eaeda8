package io.trtc.tuikit.atomicxcore.api.call

/**
 * Each entry carries a fixed Int value, so keep existing numbers stable when adding states;
 * None(0) is the invalid placeholder.
 */
enum class CallParticipantStatus(val value: Int) {
    /**
     * Invalid value:It is not a legal value, used to bypass the matching problem of some languages when obtaining enumeration values.
     */
    None(0),

    /**
     * Waiting state
     */
    Waiting(1),

    /**
     * Accepted state
     */
    Accept(2),
}
