/*
 * Implements the live list store on top of the shared room engine and its live list extension.
 * Each public call logs itself, converts arguments where needed and hands the engine a callback
 * object built from this store and the caller's completion handler. State lives in three mutable
 * state flows (live list, cursor and current live info), which are bundled into liveListState and
 * restored by reset. Entering a live sets device focus, enters the live store and enables live QoS
 * before the engine call. Leaving or ending a live notifies pendingTasks and releases the live
 * store before the engine call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListState
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * Each construction registers a new pair of observers in init. The companion's lazyInstance builds
 * one instance on first use.
 */
class LiveListStoreImpl : LiveListStore() {

    val logger = LogFactory.createLogger("LiveListStoreImpl", "file", "AtomicXCore-Live", "LiveListStoreImpl")
    val listeners = WeakListenerList<LiveListListener>()
    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    /**
     * The `as` cast throws if getExtension returns null or an object of another type, so
     * construction fails in that case.
     */
    val liveListManager: TUILiveListManager = roomEngine
        .getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager
    /**
     * Listeners told by leaveLive, endLive and a dismissed room that the room is being left.
     */
    val pendingTasks = WeakListenerList<RoomLeaveListener>()

    val liveListFlow = MutableStateFlow<List<LiveInfo>>(emptyList())
    /**
     * Starts empty, and reset sets it back to the same empty value.
     */
    val cursorFlow = MutableStateFlow("")
    /**
     * The starting value uses the VideoDynamicGrid9Seats template, and reset builds the same
     * default, so the two must be changed together.
     */
    val liveInfoFlow = MutableStateFlow(LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats))
    /**
     * Built from the three flow instances above, and liveState returns this same object on every
     * read.
     */
    val liveListState = LiveListState(liveListFlow, cursorFlow, liveInfoFlow)

    /**
     * The observers receive this store so that engine and list events can reach its flows and
     * listeners. Nothing in this class removes them.
     */
    init {
        val roomListener = LiveRoomObserver(this)
        val listListener = LiveListObserver(this)
        roomEngine.addObserver(roomListener)
        liveListManager.addObserver(listListener)
    }

    override val liveState: LiveListState
        get() = liveListState

    override fun fetchLiveList(cursor: String?, count: Int, completion: CompletionHandler?) {
        logger.sendLog(0, "API: fetchLiveList: cursor=$cursor, count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        // The cursor and completion are also handed to FetchLiveListCallback along with this
        // store. The count goes to the engine as given.
        liveListManager.fetchLiveList(cursor, count, FetchLiveListCallback(this, cursor, completion))
    }

    override fun addLiveListListener(listener: LiveListListener) {
        logger.sendLog(0, "API: addLiveListListener called with listener=$listener")
        listeners.addListener(listener)
    }

    override fun removeLiveListListener(listener: LiveListListener) {
        logger.sendLog(0, "API: removeLiveListListener called with listener=$listener")
        listeners.removeListener(listener)
    }

    /**
     * The steps run in this order: metrics, component report, device focus, entering the live
     * store, unlimited room (non-audio layouts only), QoS on, conversion, and then startLive.
     */
    override fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?) {
        logger.sendLog(0, "API: createLive: $liveInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        reportComponent()
        DeviceStore.shared().setFocus(DeviceFocusOwner.LIVE)
        val liveStore = LiveStoreProvider.getLiveStore()
        liveStore.enterLive(liveInfo.liveID)
        // The experimental call is skipped when isAudioSeatLayout returns true. A JSON error is
        // only logged, and creation continues.
        if (!isAudioSeatLayout(liveInfo)) {
            try {
                val api = "enableUnlimitedRoom"
                val jsonObject = JSONObject()
                jsonObject.put("api", api)
                val params = JSONObject()
                params.put("enable", true)
                jsonObject.put("params", params)
                // Sends {"api":"enableUnlimitedRoom","params":{"enable":true}} with a null
                // callback, so the result of this call is never observed.
                roomEngine.callExperimentalAPI(jsonObject.toString(), null)
            } catch (e: JSONException) {
                logger.sendLog(2, "enableUnlimitedRoom:" + e.message)
            }
        }
        // QoS is enabled for every created live, audio layouts included. leaveLive and endLive
        // switch it off only for non-audio layouts.
        enableLiveQos(true)
        val tuiLiveInfo = toTuiLiveInfo(liveInfo)
        // CreateLiveCallback receives this store and the caller's handler.
        liveListManager.startLive(tuiLiveInfo, CreateLiveCallback(this, completion))
    }

    override fun joinLive(liveID: String?, completion: LiveInfoCompletionHandler?) {
        logger.sendLog(0, "API: joinLive: $liveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        reportComponent()
        DeviceStore.shared().setFocus(DeviceFocusOwner.LIVE)
        val liveStore = LiveStoreProvider.getLiveStore()
        // A null ID enters the live store as an empty string, but it reaches the engine's joinLive
        // below as null.
        liveStore.enterLive(liveID ?: "")
        enableLiveQos(true)
        // Unlike createLive, no unlimited-room request is sent here, whatever the layout.
        liveListManager.joinLive(liveID, JoinLiveCallback(this, completion))

    }

    override fun leaveLive(completion: CompletionHandler?) {
        logger.sendLog(0, "API: leaveLive: ${liveInfoFlow.value.liveID}")
        // The layout check and the ID below both read whatever live info liveInfoFlow currently
        // holds. Audio layouts keep QoS as it was.
        if (!isAudioSeatLayout(liveInfoFlow.value)) {
            enableLiveQos(false)
        }
        val liveID = liveInfoFlow.value.liveID
        // The listeners hear of the leave before the live's stores are released and the engine
        // leaves.
        pendingTasks.notify(WillLeaveRoomNotifier(liveID))
        val liveStore = LiveStoreProvider.getLiveStore()
        // The release runs before the engine call, so it has already happened if the engine later
        // reports an error.
        liveStore.releaseLive(liveID)
        liveListManager.leaveLive(LeaveLiveCallback(this, completion))
    }

    /**
     * Follows the same order as leaveLive, but listeners get LeaveRoomNotify instead of
     * WillLeaveRoomNotifier, and the engine is asked to stop the live rather than leave it.
     */
    override fun endLive(completion: StopLiveCompletionHandler?) {
        logger.sendLog(0, "API: endLive: ${liveInfoFlow.value.liveID}")
        if (!isAudioSeatLayout(liveInfoFlow.value)) {
            enableLiveQos(false)
        }
        val liveID = liveInfoFlow.value.liveID
        pendingTasks.notify(LeaveRoomNotify(liveID))
        val liveStore = LiveStoreProvider.getLiveStore()
        liveStore.releaseLive(liveID)
        liveListManager.stopLive(StopLiveCallbackAdapter(this, completion))

    }

    /**
     * Translates each public modify flag into its engine flag and sends only those fields. Because
     * matching uses contains, a flag repeated in the input is added once, and output order follows
     * the branches below rather than the input. Example: [COVER_URL, LIVE_NAME] becomes [NAME,
     * COVER_URL].
     */
    override fun updateLiveInfo(
        liveInfo: LiveInfo,
        modifyFlagList: List<LiveInfo.ModifyFlag>,
        completion: CompletionHandler?
    ) {
        logger.sendLog(0, "API: updateLiveInfo: $liveInfo")
        val tuiLiveInfo = toTuiLiveInfo(liveInfo)
        val tuiLiveModifyFlagList = mutableListOf<TUILiveListManager.LiveModifyFlag>()
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.LIVE_NAME)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.NAME)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.NOTICE)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.NOTICE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.IS_MESSAGE_DISABLE)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.DISABLE_MESSAGE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.IS_PUBLIC_VISIBLE)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.PUBLISH)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.SEAT_MODE)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.TAKE_SEAT_MODE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.COVER_URL)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.COVER_URL)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.BACKGROUND_URL)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.BACKGROUND_URL)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.CATEGORY_LIST)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.CATEGORY)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.ACTIVITY_STATUS)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.ACTIVITY_STATUS)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)) {
            tuiLiveModifyFlagList.add(TUILiveListManager.LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)
        }
        // The callback receives the original public flag list, not the translated engine list.
        liveListManager.setLiveInfo(
            tuiLiveInfo,
            tuiLiveModifyFlagList,
            UpdateLiveInfoCallback(this, modifyFlagList, completion)
        )

    }

    override fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?) {
        logger.sendLog(0, "API: getLiveInfo: liveID = $liveID")
        // This method writes no state itself; the result is left to GetLiveInfoCallback.
        liveListManager.getLiveInfo(liveID, GetLiveInfoCallback(this, completion))

    }

    override fun updateLiveMetaData(
        metaData: HashMap<String, String>,
        completion: CompletionHandler?
    ) {
        logger.sendLog(0, "API: updateLiveMetaData: $metaData")
        // The map is passed to the engine as given, and the outcome goes to
        // UpdateMetaDataCallback.
        roomEngine.setRoomMetadataByAdmin(metaData, UpdateMetaDataCallback(this, completion))
    }

    override fun queryMetaData(keys: List<String?>, completion: MetaDataCompletionHandler?) {
        logger.sendLog(0, "API: queryMetaData: $keys")
        // The key list, which may contain nulls, goes to the engine unchanged.
        roomEngine.getRoomMetadata(keys, QueryMetadataCallback(this, completion))
    }

    /**
     * Sends {"api":"enableLiveQos","params":{"enable":<enable>}} to the experimental API with a
     * null callback. JSON errors are only logged, so callers never see a failure.
     */
    fun enableLiveQos(enable: Boolean) {
        try {
            val jsonObject = JSONObject()
            val api = "enableLiveQos"  // 接口名
            jsonObject.put("api", api)
            val params = JSONObject()
            params.put("enable", enable) // enable: true/false
            jsonObject.put("params", params)
            roomEngine.callExperimentalAPI(jsonObject.toString(), null)
        } catch (e: JSONException) {
            logger.sendLog(2, "enableLiveQos:" + e.message)
        }

    }

    /**
     * Only restores the three flows to their starting values. It does not leave the live, remove
     * observers or clear listeners and pendingTasks.
     */
    override fun reset() {
        logger.sendLog(0, "API: reset")
        liveListFlow.value = emptyList()
        cursorFlow.value = ""
        liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
    }

    /**
     * Sends a setFramework request whose params carry framework 1, the current componentId and
     * language 1. A JSON error is logged and the report is skipped.
     */
    fun reportComponent() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("framework", 1)
            jsonObject.put("component", componentId)
            jsonObject.put("language", 1)
            val extraJsonObject = JSONObject()
            extraJsonObject.put("api", "setFramework")
            extraJsonObject.put("params", jsonObject)
            logger.sendLog(2, "reportComponent: $extraJsonObject")
            TUIRoomEngine.sharedInstance().callExperimentalAPI(extraJsonObject.toString(), null)
        } catch (e: JSONException) {
            logger.sendLog(2, "reportComponent: exception -> ${e.message}")
        }
    }

    companion object {

        @JvmField
        val lazyInstance: Lazy<LiveListStoreImpl> = lazy {
            LiveListStoreImpl()
        }

        /** The one live list store of the process. */
        @JvmStatic
        fun getDefaultLiveInfo(): LiveListStoreImpl = lazyInstance.value

        /**
         * Copies oldLiveInfo and replaces only the fields whose engine flag is in the list. Every
         * other field, liveID included, keeps its old value. Example: with [NAME], an old name "A"
         * and a new name "B", the result has name "B" and all other fields from the old info.
         */
        fun mergeLiveInfo(
            oldLiveInfo: LiveInfo,
            newLiveInfo: LiveInfo,
            tuiLiveModeFlagList: List<TUILiveListManager.LiveModifyFlag>,
        ): LiveInfo {
            return oldLiveInfo.copy(
                liveName = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.NAME)) newLiveInfo.liveName else oldLiveInfo.liveName,
                notice = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.NOTICE)) newLiveInfo.notice else oldLiveInfo.notice,
                isMessageDisable = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.DISABLE_MESSAGE)) newLiveInfo.isMessageDisable else oldLiveInfo.isMessageDisable,
                isPublicVisible = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.PUBLISH)) newLiveInfo.isPublicVisible else oldLiveInfo.isPublicVisible,
                seatMode = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.TAKE_SEAT_MODE)) newLiveInfo.seatMode else oldLiveInfo.seatMode,
                seatLayoutTemplateID = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)) newLiveInfo.seatLayoutTemplateID else oldLiveInfo.seatLayoutTemplateID,
                coverURL = if (tuiLiveModeFlagList.contains((TUILiveListManager.LiveModifyFlag.COVER_URL))) newLiveInfo.coverURL else oldLiveInfo.coverURL,
                backgroundURL = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.BACKGROUND_URL)) newLiveInfo.backgroundURL else oldLiveInfo.backgroundURL,
                categoryList = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.CATEGORY)) newLiveInfo.categoryList else oldLiveInfo.categoryList,
                activityStatus = if (tuiLiveModeFlagList.contains(TUILiveListManager.LiveModifyFlag.ACTIVITY_STATUS)) newLiveInfo.activityStatus else oldLiveInfo.activityStatus,
            )
        }

        /**
         * Mutable and read each time reportComponent runs, so a change affects only later
         * createLive and joinLive reports.
         */
        var componentId = 0x1A
    }
}
