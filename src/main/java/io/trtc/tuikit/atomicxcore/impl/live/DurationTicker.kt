/*
 * Advances the live summary's total duration by one second (1000 ms) on each tick call and writes
 * a new copy back to the owner's summaryData.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class DurationTicker(
    private val owner: LiveSummaryStoreImpl,
) {
    fun tick() {
        val current = owner.summaryData.value
        // Adds one second, saturating at Long.MAX_VALUE instead of overflowing.
        val next = current.copy(
            totalDuration = if (current.totalDuration <= Long.MAX_VALUE - 1000L)
                current.totalDuration + 1000L
            else
                Long.MAX_VALUE
        )
        owner.summaryData.value = next
    }
}
