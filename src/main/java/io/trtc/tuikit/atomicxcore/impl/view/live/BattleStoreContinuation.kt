package io.trtc.tuikit.atomicxcore.impl.view.live

/**
 * Continuation that resumes collecting battle store updates.
 */
internal class BattleStoreContinuation(
    private val outer: LiveStateSynchronizer
) {
    /**
     * Passing null restarts battle info collection without earlier state and suspends while
     * collecting.
     */
    suspend fun run() {
        outer.collectCurrentBattleInfo(null)
    }
}
