/*
 * Hands the given LiveSeatStore to the synchronizer's collectSeatList, as a suspending extension.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore

internal suspend fun LiveStateSynchronizer.runSeatStoreCoroutine(seatStore: LiveSeatStore) {
    collectSeatList(seatStore)
}
