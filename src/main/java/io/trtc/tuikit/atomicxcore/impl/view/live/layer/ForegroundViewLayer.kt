package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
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

    /** The host app's widget for a seat of this live, over the seat's video. */
    fun addCoGuestView(view: View, seatInfo: SeatInfo) {
        logger.sendLog(0, "addCoGuestView OID:$objectId, seat:${seatInfo.index}")
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The host app's widget for the seat of a connected live's host, over the seat's video. */
    fun addCoHostView(view: View, seatInfo: SeatInfo) {
        logger.sendLog(0, "addCoHostView OID:$objectId, liveID:${seatInfo.userInfo.liveID}")
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The host app's battle widget for this seat's user; it replaces the one of an earlier battle. */
    fun addBattleView(view: View, battleUser: TUILiveBattleManager.BattleUser) {
        (battleUserRef?.get() as? View)?.let { removeView(it) }
        this.battleUser = battleUser
        battleUserRef = WeakReference(view)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
