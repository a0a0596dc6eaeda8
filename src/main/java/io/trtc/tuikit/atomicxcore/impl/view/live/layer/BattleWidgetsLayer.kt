/*
 * Shows one host-app view over the rectangle that encloses every seat of a layout. It sizes that
 * view in pixels by scaling canvas coordinates to this layer's width, and each call replaces the
 * previous view. An empty seat list or a non-positive canvas width leaves the layer empty.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout

class BattleWidgetsLayer(context: Context, roomId: String) : FrameLayout(context) {
    val objectId = hashCode()
    private val logger = LogFactory.createLogger("BattleWidgetsLayerView","file","AtomicXCore-Live","BattleWidgetsLayerView")
    private var width = 0
    init {
        logger.sendLog(0, "BattleWidgetsLayerView new OID:$objectId,roomId:$roomId")
        val density = context.resources.displayMetrics.density
        // This is the width used before the first measure: 720dp rounded to pixels, e.g. 2160 at
        // density 3.
        width = (density * 720 + 0.5f).toInt()
    }
    /**
     * Shows view over the box around all seats of the layout (canvas coordinates scaled to this
     * layer's width), in place of the view shown before.
     */
    internal fun addFillScreenView(view: View, seatLayout: SeatLayout) {
        removeAllViews()
        val seats = seatLayout.seatList
        if (seats.isEmpty() || seatLayout.canvas.w <= 0) return
        // Example: width 1080 and canvas width 720 give scale 1.5, so seats spanning x 0–720 and y
        // 100–500 give a 1080×600 view at margins 0, 150. The size is fixed at this call, and
        // later width changes do not resize it.
        val scale = width / seatLayout.canvas.w.toFloat()
        val left = seats.minOf { it.region.x }
        val top = seats.minOf { it.region.y }
        val right = seats.maxOf { it.region.x + it.region.w }
        val bottom = seats.maxOf { it.region.y + it.region.h }
        val params = LayoutParams(((right - left) * scale).toInt(), ((bottom - top) * scale).toInt())
        params.leftMargin = (left * scale).toInt()
        params.topMargin = (top * scale).toInt()
        logger.sendLog(0, "addFillScreenView OID:$objectId, box:$left,$top,$right,$bottom")
        addView(view, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = measuredWidth
    }
}
