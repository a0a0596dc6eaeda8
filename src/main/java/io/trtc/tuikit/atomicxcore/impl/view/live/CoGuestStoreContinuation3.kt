package io.trtc.tuikit.atomicxcore.impl.view.live

/**
 * Continuation that resumes collecting coGuest store updates.
 */
internal class CoGuestStoreContinuation3(
    private val outer: LiveStateSynchronizer
) {
    /**
     * Passing null starts collection with no prior state, so the call only returns when that
     * collection ends or is cancelled.
     */
    suspend fun run() {
        outer.collectCoGuestApplicants(null)
    }
}
