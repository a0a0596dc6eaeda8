/*
 * Extension functions on LiveCoreView that build its stacked full-screen layers, keep per-seat
 * video, background and foreground views in step with the seat layout, and bind those video views
 * to the room engine's local or remote rendering. addLayerViews creates the layers, the subscribe
 * functions feed store flows into collectors, and updateSeatLayout compares each new layout with
 * lastSeatLayout to remove, add or rebind seat views. The state they share lives on LiveCoreView:
 * tuiVideoViewMap keyed by user ID, videoPlaceHolderMap, backgroundViewMap and foregroundViewMap
 * keyed by seat key, lastSeatLayout and isFullScreenLayout. releaseVideoViews and
 * unsubscribeDataAfterEnterRoom undo engine bindings and listeners.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.api.view.ViewLayer
import io.trtc.tuikit.atomicxcore.impl.live.CoreStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import io.trtc.tuikit.atomicxcore.impl.live.findSeatByUserId
import io.trtc.tuikit.atomicxcore.impl.live.hasMatchingRegion
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BackgroundViewLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BattleWidgetsLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.ForegroundViewLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.MixStreamLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.StreamWidgetsLayer

/**
 * Adds five layers in a fixed order, so without elevation each later layer draws above the earlier
 * ones: mix stream, seat video, background widgets, foreground widgets, then battle widgets. Each
 * layer gets its own generated ID because applyLayerAspectRatio targets layers by ID through a
 * ConstraintSet. Each call to createFullScreenLayoutParams also sets isFullScreenLayout to true.
 */
internal fun LiveCoreView.addLayerViews() {
    logger.info("LiveCoreView new OID:$oid,roomId:$liveID")
    // 初始化混流布局
    layoutMixStreamLayer = MixStreamLayer(context, liveID).apply { id = View.generateViewId() }
    addView(layoutMixStreamLayer, createFullScreenLayoutParams())
    // 初始化流Widgets布局
    layoutMultiStreamLayer = StreamWidgetsLayer(context, liveID).apply { id = View.generateViewId() }
    addView(layoutMultiStreamLayer, createFullScreenLayoutParams())

    layoutBackgroundWidgetsLayer = StreamWidgetsLayer(context, liveID).apply { id = View.generateViewId() }
    addView(layoutBackgroundWidgetsLayer, createFullScreenLayoutParams())

    // 初始化前景UI容器ContainerView
    layoutForegroundWidgetsLayer = StreamWidgetsLayer(context, liveID).apply { id = View.generateViewId() }
    addView(layoutForegroundWidgetsLayer, createFullScreenLayoutParams())

    layoutBattleWidgetsLayerLayer = BattleWidgetsLayer(context, liveID).apply { id = View.generateViewId() }
    addView(layoutBattleWidgetsLayerLayer, createFullScreenLayoutParams())
}

/**
 * Cancels the post-enter subscription job and detaches the engine observer, battle listener and
 * pending-task listener. Each reference is nulled afterwards, so a second call finds nothing left
 * to remove.
 */
internal fun LiveCoreView.unsubscribeDataAfterEnterRoom() {
    logger.info("unsubscribeDataAfterEnterRoom new OID:$oid,liveId:$liveID")
    subscribeStateAfterEnterRoomJob?.cancel()
    liveCoreViewImplObserver?.let { TUIRoomEngine.sharedInstance().removeObserver(it) }
    liveCoreViewImplObserver = null

    // The battle store is looked up by liveID, so with an empty liveID this step is skipped and
    // battleListenerImpl is left as it is.
    if (liveID.isNotEmpty()) {
        val battleStore = LiveStoreProvider.getLiveStore().getStore<BattleStore>(liveID)
        battleListenerImpl?.let { battleStore.removeBattleListener(it) }
        battleListenerImpl = null
    }
    leaveRoomListenerImpl?.let { CoreStoreProvider.getCoreStore().pendingTasks.removeListener(it) }
    leaveRoomListenerImpl = null
}


/**
 * Each subscribe function suspends its caller in collect until the flow ends or the coroutine is
 * cancelled, handing every emitted value to its collector.
 */
internal suspend fun LiveCoreView.subscribeLiveState() {
    val liveListStore = LiveStoreProvider.getLiveStore().getStore<LiveListStore>(liveID)
    liveListStore.liveState.currentLive.collect(CurrentLiveInfoCollector(this, liveListStore))
}

internal suspend fun LiveCoreView.subscribeSeatList() {
    val liveSeatStore = LiveStoreProvider.getLiveStore().getStore<LiveSeatStore>(liveID)
    liveSeatStore.liveSeatState.seatList.collect(SeatLayoutCollector(liveSeatStore, this))
}

/**
 * The camera collector is also given the LiveListStore of the same liveID.
 */
internal suspend fun LiveCoreView.subscribeCameraStatus() {
    val deviceStore = LiveStoreProvider.getLiveStore().getStore<DeviceStore>(liveID)
    val liveListStore = LiveStoreProvider.getLiveStore().getStore<LiveListStore>(liveID)
    deviceStore.deviceState.cameraStatus.collect(CameraStatusCollector(this, liveListStore))
}

/**
 * Unbinds the engine from every video view this code handed out, then forgets the views. The views
 * are not removed from their layers here.
 */
internal fun LiveCoreView.releaseVideoViews() {
    val streamId = layoutMixStreamLayer.mixStreamUserId
    // mixStreamUserId is set only in updateRemoteVideoStream, so an empty value means no feedback
    // stream was bound to the mix layer.
    if (!TextUtils.isEmpty(streamId)) {
        TUIRoomEngine.sharedInstance().setRemoteVideoView(streamId, VideoStreamType.CAMERA_STREAM, null)
    }

    if (tuiVideoViewMap.isNotEmpty()) {
        tuiVideoViewMap.keys.forEach {
            // The local user's camera uses the local-view API, so it is cleared through
            // setLocalVideoView, not by user ID.
            if (it == TUIRoomEngine.getSelfInfo().userId) {
                TUIRoomEngine.sharedInstance().setLocalVideoView(null)
            } else {
                TUIRoomEngine.sharedInstance().setRemoteVideoView(it, VideoStreamType.CAMERA_STREAM, null)
            }
        }
        tuiVideoViewMap.clear()
    }
    // Placeholder views belong to seats with no user, so the engine has no user ID to unbind them
    // from; they are only dropped from the map.
    if (videoPlaceHolderMap.isNotEmpty()) {
        videoPlaceHolderMap.clear()
    }
}

/**
 * Clones the current constraints so that only this layer's anchors and ratio change. A full-screen
 * layout pins the bottom and right back to the parent and removes the ratio. Otherwise the canvas
 * aspect is compared with the view aspect: for a 1080x1920 view (0.5625) and a 1280x720 canvas
 * (1.78) the first branch sets "H,1280:720", so the height is derived from the width; a 9x32
 * canvas (0.28) takes the second branch with "W,9:32".
 */
internal fun LiveCoreView.applyLayerAspectRatio(layer: FrameLayout, targetSeatLayout: SeatLayout) {
    val set = ConstraintSet()
    set.clone(this)
    // With a viewHeight of 0 the float division gives Infinity, or NaN if the width is also 0, and
    // both make the canvas comparison below false, so the W branch is taken.
    val viewRatio = viewWidth.toFloat() / viewHeight
    val canvasRatio = targetSeatLayout.canvas.w.toFloat() / targetSeatLayout.canvas.h
    val targetIsFullScreen = targetSeatLayout.hasMatchingRegion()
    if (targetIsFullScreen) {
        set.connect(layer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(layer.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        set.setDimensionRatio(layer.id, "")
    } else {
        if (canvasRatio >= viewRatio) {
            set.clear(layer.id, ConstraintSet.BOTTOM)
            val ratioStr = "H," + targetSeatLayout.canvas.w + ":" + targetSeatLayout.canvas.h
            set.setDimensionRatio(layer.id, ratioStr)
        } else {
            set.clear(layer.id, ConstraintSet.RIGHT)
            val ratioStr = "W," + targetSeatLayout.canvas.w + ":" + targetSeatLayout.canvas.h
            set.setDimensionRatio(layer.id, ratioStr)
        }
    }
    set.applyTo(this)
}

/**
 * MATCH_CONSTRAINT in both directions, with all four edges on the parent, makes the layer fill the
 * parent. It also marks the view as full-screen, which is the state updateSeatLayout compares each
 * new layout against.
 */
internal fun LiveCoreView.createFullScreenLayoutParams(): ConstraintLayout.LayoutParams {
    val params = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    )
    params.startToStart = ConstraintSet.PARENT_ID
    params.topToTop = ConstraintSet.PARENT_ID
    params.endToEnd = ConstraintSet.PARENT_ID
    params.bottomToBottom = ConstraintSet.PARENT_ID
    params.dimensionRatio = ""
    isFullScreenLayout = true
    return params
}

/**
 * Builds one seat in drawing order: background widget, video view, foreground widget. The user's
 * own seat is bound as the local view and any other non-empty user as a remote camera view. An
 * empty seat gets only a placeholder, not bound to the engine.
 */
internal fun LiveCoreView.addSeatRegionView(seatInfo: SeatInfo) {
    logger.info("oid:${oid}, addSeatRegionView:region${seatInfo}")
    addBackgroundWidgetsView(seatInfo)
    logger.info("oid:${oid}, addVideoView:region$seatInfo")
    val userId = seatInfo.userInfo.userID
    val videoView = createTUIVideoViewForUser(userId, seatInfo)
    if (TUIRoomEngineImpl.getSelfInfo().userId == userId) {
        TUIRoomEngine.sharedInstance().setLocalVideoView(videoView)
    } else if (!TextUtils.isEmpty(userId)) {
        TUIRoomEngine.sharedInstance().setRemoteVideoView(userId, VideoStreamType.CAMERA_STREAM, videoView)
    }
    // The seat tag is set only when the view is first attached here; findSeatVideoView later finds
    // the view through this tag's seat key.
    if (videoView.parent !== layoutMultiStreamLayer) {
        videoView.tag = seatInfo
        layoutMultiStreamLayer.addView(videoView)
    }
    addForegroundWidgetsView(seatInfo)
}

/**
 * The map entry is dropped even when the view is no longer a child of the layer, so the next
 * addForegroundWidgetsView for this seat builds a new one.
 */
internal fun LiveCoreView.removeForegroundWidgetsView(seatInfo: SeatInfo) {
    logger.info("oid:${oid}, removeForegroundWidgetsView:region$seatInfo")
    val foregroundView = foregroundViewMap[seatInfo.buildSeatKey()]
    if (foregroundView != null) {
        if (layoutForegroundWidgetsLayer.indexOfChild(foregroundView) != -1) {
            layoutForegroundWidgetsLayer.removeView(foregroundView)
        }
    }
    foregroundViewMap.remove(seatInfo.buildSeatKey())
}

/**
 * Creates at most one foreground view per seat key; repeat calls are only logged. A seat whose
 * user belongs to this room gets a co-guest view, and one from another room gets a co-host view.
 * With no adapter an empty ForegroundViewLayer is still added.
 */
internal fun LiveCoreView.addForegroundWidgetsView(seatInfo: SeatInfo) {
    logger.info("oid:${oid}, addBackgroundWidgetsView:region$seatInfo")
    val foregroundView = foregroundViewMap[seatInfo.buildSeatKey()]
    if (foregroundView == null) {
        val view = ForegroundViewLayer(context)
        videoViewAdapter?.let {
            if (seatInfo.userInfo.liveID == liveID) {
                logger.info("oid:${oid}, createCoGuestView FOREGROUND:userInfo$seatInfo")
                videoViewAdapter?.createCoGuestView(seatInfo, ViewLayer.FOREGROUND)?.let { it1 -> view.addCoGuestView(it1, seatInfo) }
            } else {
                logger.info("oid:${oid}, createCoHostView FOREGROUND:userInfo$seatInfo")
                videoViewAdapter?.createCoHostView(seatInfo, ViewLayer.FOREGROUND)?.let { it1 -> view.addCoHostView(it1, seatInfo) }
            }
        }

        foregroundViewMap[seatInfo.buildSeatKey()] = view
        view.tag = seatInfo
        val zOrder = seatInfo.region.zorder
        // Elevation follows the seat's zorder, so a zorder-2 seat draws one unit above a zorder-1
        // seat in this layer.
        view.elevation = elevationBaseline + zOrder
        layoutForegroundWidgetsLayer.addView(view)
    } else {
        logger.info(
            "oid:${oid}, addForegroundWidgetsView foregroundView has been added to foregroundViewMap. :foregroundView$foregroundView"
        )
    }
}

/**
 * Brings the layers in line with a new seat layout in four steps: re-constrain on a full-screen
 * change, push the template, remove seats that are gone, add or rebuild seats that are new or
 * changed. Seats are matched by index plus the user's liveID, so index 1 of another room is a
 * different seat. It ends by storing the layout and replaying any battle start that was waiting
 * for seats.
 */
internal fun LiveCoreView.updateSeatLayout(currentSeatLayout: SeatLayout) {
    val currentIsFullScreen = currentSeatLayout.hasMatchingRegion()
    logger.info(
        "oid:${oid}, updateSeatLayout,isFullScreenLayout:$isFullScreenLayout,currentIsFullScreen:$currentIsFullScreen"
    )
    // Layers are re-constrained only when the full-screen state flips; a change of canvas size
    // while staying non-full-screen does not re-run applyLayerAspectRatio.
    if (isFullScreenLayout != currentIsFullScreen) {
        applyLayerAspectRatio(layoutMixStreamLayer, currentSeatLayout)
        applyLayerAspectRatio(layoutBackgroundWidgetsLayer, currentSeatLayout)
        applyLayerAspectRatio(layoutMultiStreamLayer, currentSeatLayout)
        applyLayerAspectRatio(layoutForegroundWidgetsLayer, currentSeatLayout)
        applyLayerAspectRatio(layoutBattleWidgetsLayerLayer, currentSeatLayout)
        requestLayout()
        this.isFullScreenLayout = currentIsFullScreen
    }
    // Only the three seat layers take the template; the mix stream and battle layers are left as
    // they are.
    layoutBackgroundWidgetsLayer.template = currentSeatLayout
    layoutMultiStreamLayer.template = currentSeatLayout
    layoutForegroundWidgetsLayer.template = currentSeatLayout
    // First pass: every seat of the previous layout with no match in the new one loses its
    // background, video and foreground views.
    lastSeatLayout?.let { lastSeatLayout ->
        lastSeatLayout.seatList.forEach {
            val currentSeatInfo = currentSeatLayout.seatList.find { r ->
                r.index == it.index && r.userInfo.liveID == it.userInfo.liveID
            }
            if (null == currentSeatInfo) {
                logger.info("oid:${oid}, removeSeatRegionView:region$it")
                removeBackgroundWidgetsView(it)
                logger.info("oid:${oid}, removeVideoView:region$it")
                // Empty seats were stored by seat key (for example "A_3" for seat 3 of room A) and
                // occupied seats by user ID, so the lookup uses the same key that created the
                // view.
                if (TextUtils.isEmpty(it.userInfo.userID)) {
                    val videoView = videoPlaceHolderMap[it.buildSeatKey()]
                    if (videoView != null && layoutMultiStreamLayer.indexOfChild(videoView) != -1) {
                        layoutMultiStreamLayer.removeView(videoView)
                    }
                    videoPlaceHolderMap.remove(it.buildSeatKey())
                } else {
                    val videoView = tuiVideoViewMap[it.userInfo.userID]
                    if (videoView != null && layoutMultiStreamLayer.indexOfChild(videoView) != -1) {
                        layoutMultiStreamLayer.removeView(videoView)
                    }
                    tuiVideoViewMap.remove(it.userInfo.userID)
                }
                removeForegroundWidgetsView(it)
            }
        }
    }
    // Second pass: with no previous layout every seat is built from scratch; otherwise a matched
    // seat is rebuilt only when it no longer equals its previous version.
    currentSeatLayout.seatList.forEach {
        if (lastSeatLayout == null || lastSeatLayout?.seatList == null) {
            addSeatRegionView(it)
        } else {
            val lastRegion = lastSeatLayout?.seatList?.find { r ->
                r.index == it.index && r.userInfo.liveID == it.userInfo.liveID
            }
            logger.info(
                "oid:${oid}, updateSeatLayout,isSame:${lastRegion == it},oldRegion:$lastRegion,newRegion:$it"
            )
            if (null == lastRegion) {
                addSeatRegionView(it)
            } else {
                if (lastRegion != it) {
                    logger.info(
                        "oid:${oid}, updateSeatRegionView:oldRegion${lastRegion},newRegion:$it"
                    )
                    logger.info(
                        "oid:${oid}, updateBackgroundWidgetsView:region$lastRegion,newRegion:$it"
                    )
                    removeBackgroundWidgetsView(lastRegion)
                    addBackgroundWidgetsView(it)

                    logger.info(
                        "oid:${oid}, updateVideoView:oldSeatInfo$lastRegion,newSeatInfo:$it"
                    )
                    // The seat keeps the video view laid out for it (tagged with its seat key),
                    // whoever sat there, and now renders the new user; so no two seats share a
                    // view. A new view is created only when the seat has none.
                    var videoView: TUIVideoView? = findSeatVideoView(lastRegion)
                    // A new view is made only when no child of the video layer carries this seat's
                    // key.
                    if (videoView == null) {
                        videoView = createTUIVideoViewForUser(it.userInfo.userID, null)
                    }
                    if (TUIRoomEngineImpl.getSelfInfo().userId == it.userInfo.userID) {
                        TUIRoomEngine.sharedInstance().setLocalVideoView(videoView)
                    } else {
                        TUIRoomEngine.sharedInstance().setRemoteVideoView(
                            it.userInfo.userID,
                            VideoStreamType.CAMERA_STREAM,
                            videoView
                        )
                    }
                    // The view is now keyed by the new userID only, or by the seat key while the
                    // seat is empty.
                    if (tuiVideoViewMap[lastRegion.userInfo.userID] === videoView) {
                        // The old user's entry is dropped only if it points at this very view, so
                        // an entry that maps that user to some other view stays.
                        tuiVideoViewMap.remove(lastRegion.userInfo.userID)
                    }
                    if (TextUtils.isEmpty(it.userInfo.userID)) {
                        videoPlaceHolderMap[it.buildSeatKey()] = videoView
                    } else {
                        videoPlaceHolderMap.remove(it.buildSeatKey())
                        tuiVideoViewMap[it.userInfo.userID] = videoView
                    }
                    // Only a region change retags the view and moves it to the end of the layer's
                    // children. When just the user changed, the old tag still has the same seat
                    // key, which is what findSeatVideoView matches.
                    if (lastRegion.region != it.region) {
                        videoView.tag = it
                        if (layoutMultiStreamLayer.indexOfChild(videoView) != -1) {
                            layoutMultiStreamLayer.removeView(videoView)
                        }
                        layoutMultiStreamLayer.addView(videoView)
                    }
                    logger.info(
                        "oid:${oid}, updateForegroundWidgetsView:region$lastRegion,newRegion:$it"
                    )
                    removeForegroundWidgetsView(lastRegion)
                    addForegroundWidgetsView(it)
                }
            }
        }
    }
    // Must be stored after both passes, because the second pass reads the previous layout.
    lastSeatLayout = currentSeatLayout
    val battleStore = LiveStoreProvider.getLiveStore().getStore<BattleStore>(liveID)
    // onBattleStart sets isBattleStartedWaitingSEI when it finds no seats; the first layout
    // arriving with more than one battle user replays it. For users [A, B, C], A is the inviter
    // and [B, C] are the invitees. The flag is cleared first, and onBattleStart sets it again only
    // if the seat list is still empty.
    if (battleStore.battleState.battleUsers.value.size > 1 && isBattleStartedWaitingSEI) {
        isBattleStartedWaitingSEI = false
        val battleInfo = battleStore.battleState.currentBattleInfo.value
        onBattleStart(
            battleStore.battleState.battleUsers.value[0],
            battleStore.battleState.battleUsers.value.subList(1, battleStore.battleState.battleUsers.value.size)
        )

    }
}

/**
 * Mirrors removeForegroundWidgetsView for the background layer: the map entry is removed whether
 * or not the view was still attached.
 */
internal fun LiveCoreView.removeBackgroundWidgetsView(seatInfo: SeatInfo) {
    logger.info(
        "oid:${oid}, removeBackgroundWidgetsView:region$seatInfo"
    )
    val backgroundView = backgroundViewMap[seatInfo.buildSeatKey()]
    if (backgroundView != null) {
        if (layoutBackgroundWidgetsLayer.indexOfChild(backgroundView) != -1) {
            layoutBackgroundWidgetsLayer.removeView(backgroundView)
        }
    }
    backgroundViewMap.remove(seatInfo.buildSeatKey())
}

/**
 * Mirrors addForegroundWidgetsView, with one background view per seat key. BackgroundViewLayer
 * also receives the liveID and the seat.
 */
internal fun LiveCoreView.addBackgroundWidgetsView(userInfo: SeatInfo) {
    logger.info(
        "oid:${oid}, addBackgroundWidgetsView:region$userInfo"
    )
    val backgroundView = backgroundViewMap[userInfo.buildSeatKey()]
    if (backgroundView == null) {
        val view = BackgroundViewLayer(context, liveID, userInfo)
        videoViewAdapter?.let {
            if (userInfo.userInfo.liveID == liveID) {
                logger.info("oid:${oid}, createCoGuestView BACKGROUND userInfo:$userInfo")
                videoViewAdapter?.createCoGuestView(userInfo, ViewLayer.BACKGROUND)?.let { it1 -> view.addCoGuestView(it1, userInfo) }
            } else {
                logger.info("oid:${oid}, createCoHostView BACKGROUND userInfo:$userInfo")
                videoViewAdapter?.createCoHostView(userInfo, ViewLayer.BACKGROUND)?.let { it1 -> view.addCoHostView(it1, userInfo) }
            }
        }

        backgroundViewMap[userInfo.buildSeatKey()] = view
        view.tag = userInfo
        val zOrder = userInfo.region.zorder
        view.elevation = elevationBaseline + zOrder
        layoutBackgroundWidgetsLayer.addView(view)
    } else {
        logger.info(
            "oid:${oid}, addBackgroundWidgetsView backgroundView has been added to mBackgroundViewMap. :backgroundView$backgroundView"
        )
    }
}

/**
 * The key names a seat, not a user: seat 2 of room "r1" gives "r1_2" whoever sits there. A real
 * seat's key always contains "_", so the "" returned for null never matches one.
 */
internal fun SeatInfo?.buildSeatKey(): String {
    if (null == this) return ""
    return "${this.userInfo.liveID}_${this.index}"
}

/** The video view laid out for the seat: the child of the video layer tagged with its seat key. */
internal fun LiveCoreView.findSeatVideoView(seatInfo: SeatInfo): TUIVideoView? {
    // Scans the children in order and returns the first video view whose tag is a seat with the
    // same key. An untagged view or one with a non-seat tag gives key "", so it never matches.
    for (i in 0 until layoutMultiStreamLayer.childCount) {
        val child = layoutMultiStreamLayer.getChildAt(i)
        if (child is TUIVideoView && (child.tag as? SeatInfo).buildSeatKey() == seatInfo.buildSeatKey()) {
            return child
        }
    }
    return null
}

/**
 * Get-or-create only: it neither binds the view to the engine nor adds it to a layer. Views for an
 * empty user are cached under the seat key and the rest under the user ID, and new views are
 * created with the application context.
 */
internal fun LiveCoreView.createTUIVideoViewForUser(userId: String, seatInfo: SeatInfo?): TUIVideoView {
    logger.info(
        "oid:${oid}, createTUIVideoViewByUserId userId:$userId,seatInfo:$seatInfo"
    )
    if (TextUtils.isEmpty(userId)) {
        var videoView = videoPlaceHolderMap[seatInfo.buildSeatKey()]
        if (videoView == null) {
            videoView = TUIVideoView(context.applicationContext)
            videoPlaceHolderMap[seatInfo.buildSeatKey()] = videoView
        }
        return videoView
    } else {
        var videoView = tuiVideoViewMap[userId]
        if (videoView == null) {
            videoView = TUIVideoView(context.applicationContext)
            tuiVideoViewMap[userId] = videoView
        }
        return videoView
    }
}

/**
 * Sets the waiting flag when there are no seats yet, then, if an adapter is present, attaches a
 * battle view to each connected co-host's foreground view and places the battle container over the
 * seat layout.
 */
internal fun LiveCoreView.onBattleStart(
    inviterUser: SeatUserInfo,
    inviteeUserList: List<SeatUserInfo>
) {
    logger.info("oid:${oid}, onBattleStart")
    val liveSeatStore = LiveStoreProvider.getLiveStore().getStore<LiveSeatStore>(liveID)
    val coHostStore = LiveStoreProvider.getLiveStore().getStore<CoHostStore>(liveID)
    val battleUserList = listOf(inviterUser) + inviteeUserList
    if (liveSeatStore.liveSeatState.seatList.value.isEmpty()) {
        isBattleStartedWaitingSEI = true
    }
    videoViewAdapter?.let { adapter ->
        if (battleUserList.isEmpty()) {
            logger.warn("oid:${oid}, onBattleStart battleUserList is null")
            return
        }
        // The loop runs over the connected co-hosts, not over the battle user list passed in.
        coHostStore.coHostState.connected.value.forEach { sv ->
            val seatInfo = liveSeatStore.findSeatByUserId(sv.userID)
            val foregroundView = foregroundViewMap[seatInfo.buildSeatKey()]

            var battleView: View? = null
            logger.info(
                "oid:${oid}, createBattleView battleUser:$sv"
            )
            // The BattleUser handed to the foreground view copies the co-host's room, ID, name and
            // avatar.
            val battleUser = TUILiveBattleManager.BattleUser()
            battleUser.roomId = sv.liveID
            battleUser.userId = sv.userID
            battleUser.userName = sv.userName
            battleUser.avatarUrl = sv.avatarURL
            battleView = videoViewAdapter?.createBattleView(SeatInfo(userInfo = sv))
            if (foregroundView != null && battleView != null) {
                foregroundView.addBattleView(battleView, battleUser)
            } else {
                logger.info(
                    "oid:${oid}, createBattleView battleUser:$sv,foregroundView:#$foregroundView,battleView#$battleView"
                )
            }
        }
        logger.info("oid:${oid}, createBattleContainerView")
        val battleContainerView = videoViewAdapter?.createBattleContainerView()
        battleContainerView?.let {
            val liveSeatState = liveSeatStore.liveSeatState
            val seatLayout = SeatLayout(
                liveSeatState.canvas.value,
                liveSeatState.seatList.value
            )
            // Places the container over the bounding box of all seat regions
            layoutBattleWidgetsLayerLayer.addFillScreenView(it, seatLayout)
        }
    }
}

/**
 * Ignores the local user. On play, a user ID containing "_feedback_" is rendered into the mix
 * stream layer's view and unmuted, and its ID is stored so releaseVideoViews can unbind it later;
 * any other user gets its existing or a new view. Stopping only stops playback, leaving the
 * binding and map entries in place.
 */
internal fun LiveCoreView.updateRemoteVideoStream(userId: String, streamType: VideoStreamType, isPlay: Boolean) {
    val isFeedback = userId.contains("_feedback_")
    if (userId != TUIRoomEngine.getSelfInfo().userId) {
        if (isPlay) {
            if (isFeedback) {
                TUIRoomEngine.sharedInstance().setRemoteVideoView(userId, VideoStreamType.CAMERA_STREAM, layoutMixStreamLayer.getTUIVideoView())
                layoutMixStreamLayer.mixStreamUserId = userId
                TUIRoomEngine.sharedInstance().muteRemoteAudioStream(userId, false)
            } else {
                val videoView = tuiVideoViewMap[userId]
                // A view created here has no seat and is not added to a layer; it is registered by
                // user ID, so addSeatRegionView later reuses it for that user.
                val view = videoView ?: createTUIVideoViewForUser(userId, null)
                TUIRoomEngine.sharedInstance().setRemoteVideoView(userId, VideoStreamType.CAMERA_STREAM, view)
            }
            TUIRoomEngine.sharedInstance().startPlayRemoteVideo(
                userId,
                VideoStreamType.CAMERA_STREAM,
                PlayCallbackImpl(this)
            )
        } else {
            TUIRoomEngine.sharedInstance().stopPlayRemoteVideo(userId, VideoStreamType.CAMERA_STREAM)
        }
    }
}
