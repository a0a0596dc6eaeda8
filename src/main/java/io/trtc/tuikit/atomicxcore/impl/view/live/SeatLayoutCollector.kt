/*
 * Combines each emitted seat list with the seat store's current canvas into a SeatLayout, logs it
 * beside the view's last layout, and hands it to the view.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import kotlinx.coroutines.flow.FlowCollector

class SeatLayoutCollector(private val store: LiveSeatStore, private val view: LiveCoreView): FlowCollector<List<SeatInfo>> {
    override suspend fun emit(value: List<SeatInfo>) {
        // The canvas is read only when a seat list arrives, so a canvas change alone does not
        // trigger this collector.
        val canvas = store.liveSeatState.canvas.value
        val currentSeatLayout = SeatLayout(canvas, value)
        view.logger.sendLog(
            0,
            "oid:${view.oid}, onSeatListChanged-Core currentSeatLayout:$currentSeatLayout,lastSeatLayout:${view.lastSeatLayout}"
        )
        // An empty seat list is logged but not applied, so the view keeps its previous layout
        // instead of being cleared.
        if (value.isNotEmpty()) {
            view.updateSeatLayout(currentSeatLayout)
        }
    }
}
