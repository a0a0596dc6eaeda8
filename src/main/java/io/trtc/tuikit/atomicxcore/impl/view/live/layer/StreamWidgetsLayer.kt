/*
 * Places seat views by a SeatLayout template: each child carries its SeatInfo as its tag, and its
 * seat region, given in canvas coordinates, is scaled to this layer's pixels. onMeasure sizes
 * every visible child to its scaled region, or to the whole layer when it covers the full canvas,
 * and records the layer size that computeScale and onLayout then read. onLayout places each child
 * at its scaled position, with special placement for template 601. Without a template or with no
 * seats, both passes fall back to plain FrameLayout behavior.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.graphics.Point
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout

class StreamWidgetsLayer(context: Context, roomId: String) : FrameLayout(context) {
    val objectId = hashCode()
    private val logger = LogFactory.createLogger("TemplateView","file","AtomicXCore-Live","TemplateView")
    internal var template: SeatLayout? = null
    /**
     * The setter only stores the flag; the transparent background is applied at the next onMeasure
     * that has seats, and clearing the flag never restores an earlier background.
     */
    var backgroundTransparent = false
        set(backgroundTransparent) {
            if (backgroundTransparent == field) {
                return
            }
            field = backgroundTransparent
        }
    private var width = 0
    private var height = 0

    init {
        logger.sendLog(0, "TemplateView new OID:$objectId, roomId:$roomId")
        val density = context.resources.displayMetrics.density
        height = (density * 1280 + 0.5f).toInt()
        width = (density * 720 + 0.5f).toInt()
    }

    // Scale factor from canvas coordinates to view pixels
    private fun computeScale(p: SeatLayout): Float {
        val aspectRatio =  (p.canvas.w / p.canvas.h.toFloat())
        val containerAspectRatio = width / height.toFloat()
        return if (aspectRatio >= containerAspectRatio) {
            // Template 601 scales by the opposite axis, so the canvas fills the layer and
            // overflows the other side. Example: layer 1080×1920 and canvas 1440×1280: the canvas
            // is relatively wider, so other templates scale by 1080/1440 = 0.75 while 601 scales
            // by 1920/1280 = 1.5.
            if (601 == p.canvas.templateID) {
                (p.canvas.w * height) / p.canvas.h.toFloat() / p.canvas.w.toFloat()
            } else {
                width / p.canvas.w.toFloat()
            }
        } else {
            if (601 == p.canvas.templateID) {
                (p.canvas.h * width) / p.canvas.w.toFloat() / p.canvas.h.toFloat()
            } else {
                height / p.canvas.h.toFloat()
            }
        }
    }

    private fun isFullRegion(p: SeatLayout, seat: SeatInfo?): Boolean {
        // This is true with at most one seat. Otherwise it is true only for a given seat whose
        // region matches the canvas size, so a null seat returns false.
        return if (null == p.seatList || p.seatList!!.isEmpty() || p.seatList!!.size <= 1){
            true
        } else {
            (seat != null && seat.region.w == p.canvas.w && seat.region.h == p.canvas.h)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        logger.sendLog(0, "setVisibility OID:$objectId visibility:${visibilityNames[visibility]}")
    }

    companion object {
        private val visibilityNames = SparseArray<String>()
        init {
            visibilityNames.put(VISIBLE, "VISIBLE")
            visibilityNames.put(INVISIBLE, "INVISIBLE")
            visibilityNames.put(GONE, "GONE")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Without seats the stored size is not updated, so it stays from the last measure with
        // seats, or the 720×1280dp defaults.
        if (null == template || null == template?.seatList || template?.seatList!!.isEmpty()){
            return
        }
        width = measuredWidth
        height = measuredHeight
        if (backgroundTransparent) {
            setBackgroundResource(android.R.color.transparent)
        }
        val count = childCount
        template?.let {
            if (count > 0) {
                // With at most one seat, only the first child is measured, to the full layer size.
                if (isFullRegion(it, null)) {
                    val view = getChildAt(0)
                    val viewWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    val viewHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    view.measure(viewWidthSpec, viewHeightSpec)
                } else {
                    val scale = computeScale(it)
                    for (i in 0 until count) {
                        val view = getChildAt(i)
                        // Every child's tag must be a SeatInfo; any other tag makes this cast
                        // throw.
                        val seat = view.tag as SeatInfo
                        if (view.visibility != GONE) {
                            var expectedWidth = (seat.region.w * scale).toInt()
                            var expectedHeight = (seat.region.h * scale).toInt()
                            if (isFullRegion(it, seat)) {
                                expectedWidth = width
                                expectedHeight = height
                            }
                            val viewWidthSpec = MeasureSpec.makeMeasureSpec(expectedWidth, MeasureSpec.EXACTLY)
                            val viewHeightSpec = MeasureSpec.makeMeasureSpec(expectedHeight, MeasureSpec.EXACTLY)
                            view.measure(viewWidthSpec, viewHeightSpec)
                        }
                    }
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val layout = template
        val seats = layout?.seatList
        if (layout == null || seats.isNullOrEmpty()) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }

        val count = childCount
        if (count <= 0) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }
        val hasSelfInSeatList = seats.any {
            TUIRoomEngine.getSelfInfo().userId == it.userInfo.userID }
        val scale = computeScale(layout)
        for (i in 0 until count) {
            val view = getChildAt(i)
            val seat = view.tag as SeatInfo
            val offset = Point(0, 0)

            // For template 601 without the local user in a seat, seats smaller than the canvas are
            // shifted back by half the overflow of the scaled canvas, which centers it. Example:
            // layer 1080×1920 and canvas 1440×1280 give dx = 1.125, dt = 0.5625 and a scaled width
            // of 2160, so offset.x = 1080 × 0.5 = 540 = (2160 − 1080)/2.
            if (601 == layout.canvas.templateID &&
                !hasSelfInSeatList &&
                seat.region.h < layout.canvas.h && seat.region.w < layout.canvas.w
            ) {
                val dx = layout.canvas.w / layout.canvas.h.toFloat()
                val dt = width / height.toFloat()
                val battleDxExpectedWidth = (layout.canvas.w * height) / layout.canvas.h.toFloat() / 2
                val battleDtExpectedHeight = (layout.canvas.h * width) / layout.canvas.w.toFloat() / 2
                if (dx >= dt) {
                    offset.x = (battleDxExpectedWidth * (1 - dt / dx)).toInt()
                } else {
                    offset.y = (battleDtExpectedHeight * (1 - dx / dt)).toInt()
                }
            }
            val l: Int
            // When the local user is in a seat, offset stays zero, so these seats keep their
            // scaled top and only their left is pinned.
            if (601 == layout.canvas.templateID &&
                hasSelfInSeatList &&
                seat.region.h < layout.canvas.h && seat.region.w < layout.canvas.w
            ) {
                // Pinned to the right edge with a 12dp inset
                l = width - view.measuredWidth - (context.resources.displayMetrics.density * 12 + 0.5f).toInt()
            } else {
                l = (seat.region.x * scale - offset.x).toInt()
            }
            val t = (seat.region.y * scale - offset.y).toInt()
            view.layout(l, t, l + view.measuredWidth, t + view.measuredHeight)
        }
    }
}
