package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import java.lang.ref.WeakReference

class ForegroundViewLayer(context: Context) : FrameLayout(context) {
    val objectId: Int
    private val logger = LogFactory.createLogger("ForegroundSeatView","file","AtomicXCore-Live","ForegroundSeatView")
    var battleUserRef: WeakReference<*>? = null
    var battleUser: TUILiveBattleManager.BattleUser? = null

    init {
        // The identity hash tells instances apart in the log, but it is not guaranteed to be
        // unique.
        objectId = hashCode()
        logger.sendLog(0, "ForegroundSeatView new OID:$objectId")
    }
}
