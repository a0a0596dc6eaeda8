package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.view.LogFactory

class BattleWidgetsLayer(context: Context, roomId: String) : FrameLayout(context) {
    val objectId = hashCode()
    private val logger = LogFactory.createLogger("BattleWidgetsLayerView","file","AtomicXCore-Live","BattleWidgetsLayerView")
    private var width = 0
    init {
        logger.sendLog(0, "BattleWidgetsLayerView new OID:$objectId,roomId:$roomId")
        val density = context.resources.displayMetrics.density
        // Default width of 720dp, rounded to the nearest pixel; for example, density 3 gives 2160.
        // It is used until the first measure pass.
        width = (density * 720 + 0.5f).toInt()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After each measure pass, the measured width replaces the density-based default.
        width = measuredWidth
    }
}
