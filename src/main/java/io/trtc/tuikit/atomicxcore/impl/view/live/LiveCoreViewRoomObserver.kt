/*
 * Room-engine observer that forwards room events to a weakly held live view. Being kicked out or
 * the room being dismissed ends the view's post-entry subscriptions. Seat changes pick the local
 * mute placeholder image and sync the local microphone and camera with the seat locks. Video-state
 * changes are logged and passed to the view's remote stream handling.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import java.lang.ref.WeakReference

class LiveCoreViewRoomObserver(coreView: LiveCoreView) : TUIRoomObserver() {
    private val logger = LogFactory.createLogger(
        "LiveCoreViewImplObserver", "file", "AtomicXCore-Live", "LiveCoreViewImplObserver"
    )
    /**
     * Tags this instance's log lines, so output from several observers can be told apart.
     */
    private val observerId = hashCode()
    /**
     * A weak reference, so the observer does not keep the view alive; once the view is collected,
     * every callback does nothing to it.
     */
    private var viewRef: WeakReference<LiveCoreView> = WeakReference(null)

    init {
        viewRef = WeakReference(coreView)
    }

    /**
     * Leaving through a kick and a dismissal are handled the same way.
     */
    override fun onKickedOutOfRoom(
        roomId: String?,
        reason: TUIRoomDefine.KickedOutOfRoomReason?,
        message: String?
    ) {
        viewRef.get()?.unsubscribeDataAfterEnterRoom()
    }

    override fun onRoomDismissed(
        roomId: String?,
        reason: TUIRoomDefine.RoomDismissedReason?
    ) {
        viewRef.get()?.unsubscribeDataAfterEnterRoom()
    }

    override fun onSeatListChanged(
        seatList: List<TUIRoomDefine.SeatInfo?>,
        seatedList: List<TUIRoomDefine.SeatInfo>?,
        leftList: List<TUIRoomDefine.SeatInfo>?
    ) {
        viewRef.get()?.apply {
            // Seats with a null or empty userId count as empty.
            val validSeatInfoList = seatList.filter { !it?.userId.isNullOrEmpty() }
            // For example, two occupied seats give true and select the small placeholder, while
            // one occupied seat gives false and selects the big one.
            val hasUserSeat = validSeatInfoList.size > 1
            // The big placeholder is shown while at most one seat is taken
            if (bigPlaceholderBitmap != null && smallPlaceholderBitmap != null) {
                TUIRoomEngine.sharedInstance().setLocalVideoMuteImage(if (!hasUserSeat) {
                    bigPlaceholderBitmap
                } else {
                    smallPlaceholderBitmap
                })
            }
        }
        val userId = TUIRoomEngine.getSelfInfo().userId
        // Finds the local user's own seat, if they hold one.
        val seatInfo = seatList.find { it?.userId == userId }
        // When not seated, the microphone-muted state is reset to false.
        if (seatInfo == null) {
            (viewRef.get()
                ?.getCoreState()?.mediaState?.isMicrophoneMuted as? MutableLiveData<Boolean>)?.setValue(false)
        } else {
            // An audio lock forces muted to true, but an unlocked seat leaves the current value
            // unchanged.
            if (seatInfo.isAudioLocked) {
                (viewRef.get()
                    ?.getCoreState()?.mediaState?.isMicrophoneMuted as? MutableLiveData<Boolean>)?.setValue(true)
            }
            if (seatInfo.isVideoLocked) {
                // A video lock turns the local camera off.
                viewRef.get()?.stopCamera()
            }
        }
    }

    override fun onUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        logger.info("oid:" + observerId + ", " + "onUserVideoStateChanged:userId" + userId + ", streamType" + streamType + ", hasVideo" + hasVideo + ", reason" + reason)
        // Nothing is forwarded if the view has already been collected.
        viewRef.get()
            ?.updateRemoteVideoStream(userId, streamType, hasVideo)
    }
}
