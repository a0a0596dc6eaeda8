package io.trtc.tuikit.atomicxcore.impl.view.live

/**
 * Continuation that resumes collecting battle user updates.
 */
internal class BattleInfoContinuation(
    private val outer: LiveStateSynchronizer
) {
    /**
     * Passing null restarts collection of battle users without earlier state and suspends while
     * collecting.
     */
    suspend fun run() {
        outer.collectBattleUsers(null)
    }
}
