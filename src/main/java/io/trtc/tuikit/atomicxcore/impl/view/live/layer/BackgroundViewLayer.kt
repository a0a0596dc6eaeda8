/*
 * Holds the host app's widgets that sit beneath a seat's video, and shows itself only when no
 * video covers them. At creation it is VISIBLE when the seat's camera is off or the seat has no
 * user ID, and GONE otherwise. Each added widget fills the whole layer, and later ones draw over
 * earlier ones.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory

class BackgroundViewLayer(context: Context, roomId: String, region: SeatInfo) :
    FrameLayout(context) {
    val objectId = hashCode()
    private val logger = LogFactory.createLogger("BackgroundSeatView","file","AtomicXCore-Live","BackgroundSeatView")
    var seatInfo: SeatInfo

    init {
        logger.sendLog(0, "BackgroundView new OID:$objectId,roomId:$roomId,region:$region")
        seatInfo = region
        // This assignment already runs the setVisibility override, which logs through logger, so
        // logger must stay declared above this block. Example: camera OFF or an empty userID gives
        // VISIBLE; camera on with a user gives GONE.
        visibility = if (region.userInfo.cameraStatus == DeviceStatus.OFF || TextUtils.isEmpty(seatInfo.userInfo.userID)) {
            VISIBLE
        } else {
            GONE
        }
    }
    /** The host app's widget for a seat of this live, under the seat's video. */
    fun addCoGuestView(view: View, seatInfo: SeatInfo) {
        logger.sendLog(0, "addCoGuestView OID:$objectId, seat:${seatInfo.index}")
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The host app's widget for the seat of a connected live's host, under the seat's video. */
    fun addCoHostView(view: View, seatInfo: SeatInfo) {
        logger.sendLog(0, "addCoHostView OID:$objectId, liveID:${seatInfo.userInfo.liveID}")
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // A value other than the three registered constants is logged as null.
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
}
