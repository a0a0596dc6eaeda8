/*
 * Gives a mixed stream a full-size video view that exists only while the layer is attached to a
 * window. Each attach creates and adds a new TUIVideoView, and each detach removes it and drops
 * the reference. So getTUIVideoView returns null while detached, and a view obtained earlier is
 * not reused after re-attaching.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import io.trtc.tuikit.atomicxcore.api.view.LogFactory

class MixStreamLayer (context: Context, roomId: String) : FrameLayout(context){
    val objectId = hashCode()
    private val logger = LogFactory.createLogger("MixStreamLayerView","file","AtomicXCore-Live","MixStreamLayerView")
    private var videoView: TUIVideoView? = null

    var mixStreamUserId = ""

    init {
        logger.sendLog(0, "new OID:$objectId, roomId:$roomId")
    }

    fun getTUIVideoView(): TUIVideoView? = videoView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        videoView = TUIVideoView(context.applicationContext)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        videoView?.let {
            addView(it, layoutParams)
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        logger.sendLog(0, "MixStreamLayerLayout cleanup OID:$objectId")
        if (null != videoView) {
            removeView(videoView)
        }
        videoView = null
    }
}
