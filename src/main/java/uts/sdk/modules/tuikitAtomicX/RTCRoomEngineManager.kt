/*
 * Bridges script-side calls onto the native live-streaming stores. Each public method posts a
 * block to the "main" dispatcher and logs its options. It then converts them, either through
 * ParamsCovert or a simple string match, and calls the matching shared or per-live-ID store,
 * handing over a callback object built from the same options so that results reach the caller
 * asynchronously. Event subscriptions follow one scheme per store family: one native listener per
 * family is created lazily and kept in a field, while script callbacks live in maps held outside
 * this class and keyed by event name. State observation goes through on(), which stores the
 * listener under a generated key and routes store changes to dispatchStateListener.
 */
package uts.sdk.modules.tuikitAtomicX

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore

import uts.sdk.modules.tuikitAtomicX.kotlin.ExperimentalApiInvoker
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger
import uts.sdk.modules.tuikitAtomicX.observer.AudioEffectStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.BarrageStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.BaseBeautyStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.BattleStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.CoGuestStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.CoHostStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.DeviceStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.GiftStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LikeStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LiveAudienceStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LiveListStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LiveSeatStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LiveSummaryStoreObserver
import uts.sdk.modules.tuikitAtomicX.observer.LoginStoreObserver

/**
 * Every public method queues its work on the same "main" dispatcher instead of running inline, so
 * the listener maps and native listener fields are read and written inside those queued blocks.
 * Callers must not expect a store to have changed when a method returns.
 */
open class RTCRoomEngineManager {
    /**
     * Set on the first addLiveListListener call and reused from then on; this class never sets it
     * back to null, so every later attach reuses this one instance.
     */
    var nativeLiveListListener: TLiveListListener? = null

    /**
     * Created lazily by addLiveSeatEventListener and then shared by every live ID; the seat
     * listener methods attach and detach this same instance.
     */
    var nativeLiveSeatListener: TLiveSeatListener? = null

    /**
     * One instance serves the audience stores of all live IDs, created on the first
     * addAudienceListener call.
     */
    var nativeAudienceListener: TLiveAudienceListener? = null

    /**
     * Created on the first addCoHostListener call; removeCoHostListener passes this field to the
     * store even though its type is nullable.
     */
    var nativeCoHostListener: TCoHostListener? = null

    /**
     * Host-side co-guest listener; it is kept apart from the guest-side field below, and each has
     * its own callback map.
     */
    var nativeCoGuestHostListener: TCoGuestHostListener? = null

    /**
     * Guest-side co-guest listener, created on the first addCoGuestGuestListener call and attached
     * with CoGuestStore.addGuestListener.
     */
    var nativeCoGuestGuestListener: TCoGuestGuestListener? = null

    /**
     * Created on the first addGiftListener call; removeGiftListener detaches it only when it is
     * non-null.
     */
    var nativeGiftListener: TGiftListener? = null

    /**
     * Created on the first addLikeListener call and shared across live IDs, like the other
     * per-room listeners.
     */
    var nativeLikeListener: TLikeListener? = null

    /**
     * Created on the first addBattleListener call and shared across live IDs.
     */
    var nativeBattleListener: TBattleListener? = null

    /**
     * Only logs; no store or listener is touched until a method is called.
     */
    init {
        console.log(RTC_TAG + " constructor start")
    }

    /**
     * The framework report is issued by setFramework before LoginStore.login, in the same queued
     * block, so it always goes out ahead of the login request. sdkAppID is converted to Int
     * because the store API takes an Int. Success or failure reaches the script only through the
     * LoginCallback built from these options.
     */
    fun login(options: LoginOptions) {
        // The queued block captures options as they are when it runs, so a caller that mutates the
        // options object after calling can change what is logged and sent.
        UTSAndroid.getDispatcher("main").async(fun(){
            console.log(RTC_TAG + " login, data: " + JSON.stringify<LoginOptions?>(options))
            setFramework()
            val loginCallback = LoginCallback(options)
            // context is passed through unchanged; userID and userSig are handed to the store
            // exactly as the script supplied them.
            LoginStore.shared.login(context, options.sdkAppID.toInt(), options.userID, options.userSig, loginCallback)
        }
        , null)
    }

    /**
     * The payload is the JSON form of a freshly built SetFrameworkData. No
     * callback is passed, so the outcome is not observed.
     */
    private fun setFramework() {
        val framework = SetFrameworkData()
        TUIRoomEngine.sharedInstance().callExperimentalAPI(JSON.stringify<SetFrameworkData>(framework), null)
    }

    /**
     * Logout needs no arguments beyond the callback; the options only carry the script's result
     * handlers into LogoutCallback.
     */
    fun logout(options: LogoutOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(RTC_TAG + " logout, data: " + JSON.stringify<LogoutOptions>(options))
            val callback = LogoutCallback(options)
            LoginStore.shared.logout(callback)
        }
        , null)
    }

    /**
     * The script-side profile is mapped to the native profile type by ParamsCovert before the
     * store call. The result arrives only through SetSelfInfoCallback.
     */
    fun setSelfInfo(options: SetSelfInfoOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(RTC_TAG + " setSelfInfo, data: " + JSON.stringify<SetSelfInfoOptions>(options))
            Logger.i(RTC_TAG + "setSelfInfo, data: " + JSON.stringify<SetSelfInfoOptions>(options))
            val userProfile = ParamsCovert.convertUserProfile(options.userProfile)
            val callback = SetSelfInfoCallback(options)
            LoginStore.shared.setSelfInfo(userProfile, callback)
        }
        , null)
    }

    /**
     * Subscribes a script callback to one live-list event name. The shared native listener is
     * attached to the global LiveListStore when the map has no entries, and the callback is added
     * to the array for eventName unless it is already there.
     */
    fun addLiveListListener(eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            // Lazy creation means the event dispatcher is built once and reused; replacing it
            // later would need the field to be cleared first, which this class does not do.
            if (nativeLiveListListener == null) {
                nativeLiveListListener = TLiveListListener(createLiveListEventDispatcher())
            }
            // The map being empty means no event name currently has a callback, so this attaches
            // the native listener on the first subscription and again whenever every entry was
            // removed earlier. Later adds only extend the arrays.
            if (liveListListenerMap.size == 0 && nativeLiveListListener != null) {
                LiveListStore.shared().addLiveListListener(nativeLiveListListener!!)
            }
            // A missing entry yields null and gets a fresh array; an existing entry is changed in
            // place.
            var cbs: UTSArray<ILiveListener>? = liveListListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            // includes stops the same callback from being stored twice under one event name. The
            // same callback under two different event names is still kept twice, once per name.
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            // Writing the array back matters only for a freshly created array; an existing one was
            // already changed in place by push.
            liveListListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * Removes one callback from the array for eventName and drops the entry once its array is
     * empty. An event name that was never added leaves the map unchanged.
     */
    fun removeLiveListListener(eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = liveListListenerMap.get(eventName)
            // An unknown event name gets a throwaway empty array so the steps below need no null
            // checks. Its length is 0, so delete then runs on a key that is absent and changes
            // nothing.
            if (cbs == null) {
                cbs = UTSArray<ILiveListener>()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                // splice removes only the first match. Add keeps each callback at most once per
                // event name, so one removal is enough.
                cbs.splice(index, 1)
            }
            // Deleting empty entries keeps the map's size equal to the number of event names that
            // still have callbacks, which the remove methods of the other families test against
            // zero.
            if (numberEquals(cbs.length, 0)) {
                liveListListenerMap.delete(eventName)
            }
        }
        , null)
    }

    /**
     * Fetches one page of the live list. cursor is passed as given. A missing count becomes 0, so
     * a script that omits count sends a request for 0 items. Results arrive through
     * FetchLiveListCallback.
     */
    fun fetchLiveList(options: FetchLiveListOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " fetchLiveList, data: " + JSON.stringify<FetchLiveListOptions>(options))
            Logger.i(LIVE_TAG + "fetchLiveList, data: " + JSON.stringify<FetchLiveListOptions>(options))
            val callback = FetchLiveListCallback(options)
            LiveListStore.shared().fetchLiveList(options.cursor, options.count?.toInt() ?: 0, callback)
        }
        , null)
    }

    /**
     * The script live info is converted with ParamsCovert.convertLiveInfo; the created room's data
     * reaches the script only through CreateLiveCallback.
     */
    fun createLive(options: CreateLiveOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " createLive, data: " + JSON.stringify<CreateLiveOptions>(options))
            Logger.i(LIVE_TAG + "createLive, data: " + JSON.stringify<CreateLiveOptions>(options))
            val liveInfo = ParamsCovert.convertLiveInfo(options.liveInfo)
            val callback = CreateLiveCallback(options)
            LiveListStore.shared().createLive(liveInfo, callback)
        }
        , null)
    }

    /**
     * Joins by live ID alone; any further room data comes back through JoinLiveCallback.
     */
    fun joinLive(options: JoinLiveOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " joinLive, data: " + JSON.stringify<JoinLiveOptions>(options) + "}")
            Logger.i(LIVE_TAG + "joinLive, data: " + JSON.stringify<JoinLiveOptions>(options))
            val callback = JoinLiveCallback(options)
            LiveListStore.shared().joinLive(options.liveID, callback)
        }
        , null)
    }

    /**
     * stopForegroundService runs right after the leave request is issued, without waiting for the
     * callback. The service is therefore stopped even when leaving later fails.
     */
    fun leaveLive(options: LeaveLiveOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " leaveLive, data: " + JSON.stringify<LeaveLiveOptions>(options))
            Logger.i(LIVE_TAG + "leaveLive, data: " + JSON.stringify<LeaveLiveOptions>(options))
            val callback = LeaveLiveCallback(options)
            LiveListStore.shared().leaveLive(callback)
            stopForegroundService()
        }
        , null)
    }

    /**
     * As with leaveLive, the foreground service is stopped as soon as the end request is issued,
     * whatever the outcome reported later to EndLiveCallback.
     */
    fun endLive(options: EndLiveOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " endLive, data: " + JSON.stringify<EndLiveOptions>(options))
            Logger.i(LIVE_TAG + "endLive, data: " + JSON.stringify<EndLiveOptions>(options))
            val callback = EndLiveCallback(options)
            LiveListStore.shared().endLive(callback)
            stopForegroundService()
        }
        , null)
    }

    /**
     * Both the live info and the modify flag list go through ParamsCovert, and the two converted
     * values are passed together to the store in one call.
     */
    fun updateLiveInfo(options: UpdateLiveInfoOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " updateLiveInfo, data: " + JSON.stringify<UpdateLiveInfoOptions>(options))
            Logger.i(LIVE_TAG + "updateLiveInfo, data: " + JSON.stringify<UpdateLiveInfoOptions>(options))
            val liveInfo = ParamsCovert.convertLiveInfo(options.liveInfo)
            val modifyFlagList = ParamsCovert.convertModifyFlagList(options.modifyFlagList)
            val callback = UpdateLiveInfoCallback(options)
            LiveListStore.shared().updateLiveInfo(liveInfo, modifyFlagList, callback)
        }
        , null)
    }

    /**
     * Flattens the script metadata object into a String-to-String map before the store call. Each
     * value is JSON-encoded on its own, so the store receives JSON text rather than raw values.
     */
    fun updateLiveMetaData(options: UpdateLiveMetaDataOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(LIVE_TAG + " updateLiveMetaData, data: " + JSON.stringify<UpdateLiveMetaDataOptions>(options))
            Logger.i(LIVE_TAG + "updateLiveMetaData, data: " + JSON.stringify<UpdateLiveMetaDataOptions>(options))
            val callback = UpdateLiveMetaDataCallback(options)
            // The metadata is first turned into a UTSJSONObject so it can be walked as key/value
            // pairs.
            val jsJson = ParamsCovert.convertJsonToUTSJSONObject(options.metaData)
            val metaData = Map<String, String>()
            // Each value is stringified separately. For example {"a": 5, "b": "x"} becomes a -> 5
            // and b -> "x", with the quotes kept for the string. A null result from stringify is
            // stored as an empty string.
            jsJson.toMap().forEach(fun(value, key){
                metaData.set(key, JSON.stringify(value) ?: "")
            }
            )
            console.warn(LIVE_TAG + " updateLiveMetaData, metaData 222: " + JSON.stringify<Map<String, String>>(metaData))
            LiveListStore.shared().updateLiveMetaData(metaData, callback)
        }
        , null)
    }

    /**
     * Unlike the live-list variant, the native seat listener is attached to the store for liveID
     * on every call, not only when the map is empty. The callback map is keyed by event name only,
     * so callbacks for different rooms share one array per event name.
     */
    fun addLiveSeatEventListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeLiveSeatListener == null) {
                nativeLiveSeatListener = TLiveSeatListener(createLiveSeatEventDispatcher())
            }
            // Always true after the lazy creation above; the !! relies on that.
            if (nativeLiveSeatListener != null) {
                LiveSeatStore.create(liveID).addLiveSeatEventListener(nativeLiveSeatListener!!)
            }
            var cbs: UTSArray<ILiveListener>? = liveSeatListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            // Storing the array back registers a freshly created array; an existing one was
            // already changed in place.
            liveSeatListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * A null listener matches no stored entry, so nothing is spliced. The entry is still removed
     * if its array was already empty.
     */
    fun removeLiveSeatEventListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = liveSeatListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                liveSeatListenerMap.delete(eventName)
            }
            // Because the map is not split by live ID, the native listener is detached from
            // liveID's store only when no event name of any room has a seat callback left.
            if (liveSeatListenerMap.size == 0) {
                nativeLiveSeatListener?.let { LiveSeatStore.create(liveID).removeLiveSeatEventListener(it) }
            }
        }
        , null)
    }

    /**
     * seatIndex is converted from the script number to Int. The result of taking the seat arrives
     * through TakeSeatCallback.
     */
    fun takeSeat(options: TakeSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " takeSeat, data: " + JSON.stringify<TakeSeatOptions>(options))
            Logger.i(SEAT_TAG + "takeSeat, data: " + JSON.stringify<TakeSeatOptions>(options))
            val callback = TakeSeatCallback(options)
            // A store handle is obtained from LiveSeatStore.create for each operation with the
            // live ID from the options; this class keeps no store references of its own.
            val liveSeatStore = LiveSeatStore.create(options.liveID)
            liveSeatStore.takeSeat(options.seatIndex.toInt(), callback)
        }
        , null)
    }

    /**
     * Leaves whatever seat the local user holds in this room; no seat index is needed.
     */
    fun leaveSeat(options: LeaveSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " leaveSeat, data: " + JSON.stringify<LeaveSeatOptions?>(options))
            Logger.i(SEAT_TAG + "leaveSeat, data: " + JSON.stringify<LeaveSeatOptions?>(options))
            val callback = LeaveSeatCallback(options)
            LiveSeatStore.create(options.liveID).leaveSeat(callback)
        }
        , null)
    }

    /**
     * No callback is built or passed, so the script gets no success or failure report for muting.
     */
    fun muteMicrophone(options: MuteMicrophoneOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " muteMicrophone, data: " + JSON.stringify<MuteMicrophoneOptions>(options))
            Logger.i(SEAT_TAG + "muteMicrophone, data: " + JSON.stringify<MuteMicrophoneOptions>(options))
            LiveSeatStore.create(options.liveID).muteMicrophone()
        }
        , null)
    }

    /**
     * Unlike muting, unmuting reports its result through UnmuteMicrophoneCallback.
     */
    fun unmuteMicrophone(options: UnmuteMicrophoneOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " unmuteMicrophone, data: " + JSON.stringify<UnmuteMicrophoneOptions>(options))
            Logger.i(SEAT_TAG + "unmuteMicrophone, data: " + JSON.stringify<UnmuteMicrophoneOptions>(options))
            val callback = UnmuteMicrophoneCallback(options)
            LiveSeatStore.create(options.liveID).unmuteMicrophone(callback)
        }
        , null)
    }

    /**
     * The target user is named by userID; the seat store works out which seat that user holds.
     */
    fun kickUserOutOfSeat(options: KickUserOutOfSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " kickUserOutOfSeat, data: " + JSON.stringify<KickUserOutOfSeatOptions>(options))
            Logger.i(SEAT_TAG + "kickUserOutOfSeat, data: " + JSON.stringify<KickUserOutOfSeatOptions>(options))
            val callback = KickUserOutOfSeatCallback(options)
            LiveSeatStore.create(options.liveID).kickUserOutOfSeat(options.userID, callback)
        }
        , null)
    }

    /**
     * The script policy value is mapped by ParamsCovert.convertMoveSeatPolicy, and targetIndex is
     * converted to Int before the move request.
     */
    fun moveUserToSeat(options: MoveUserToSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " moveUserToSeat, data: " + JSON.stringify<MoveUserToSeatOptions>(options))
            Logger.i(SEAT_TAG + "moveUserToSeat, data: " + JSON.stringify<MoveUserToSeatOptions>(options))
            val callback = MoveUserToSeatCallback(options)
            val policy = ParamsCovert.convertMoveSeatPolicy(options.policy)
            LiveSeatStore.create(options.liveID).moveUserToSeat(options.userID, options.targetIndex.toInt(), policy, callback)
        }
        , null)
    }

    /**
     * Locks by seat index; unlockSeat below takes the same index form to undo it.
     */
    fun lockSeat(options: LockSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " lockSeat, data: " + JSON.stringify<LockSeatOptions>(options))
            Logger.i(SEAT_TAG + "lockSeat, data: " + JSON.stringify<LockSeatOptions>(options))
            val callback = LockSeatCallback(options)
            LiveSeatStore.create(options.liveID).lockSeat(options.seatIndex.toInt(), callback)
        }
        , null)
    }

    fun unlockSeat(options: UnlockSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " unlockSeat, data: " + JSON.stringify<UnlockSeatOptions>(options))
            Logger.i(SEAT_TAG + "unlockSeat, data: " + JSON.stringify<UnlockSeatOptions>(options))
            val callback = UnlockSeatCallback(options)
            LiveSeatStore.create(options.liveID).unlockSeat(options.seatIndex.toInt(), callback)
        }
        , null)
    }

    /**
     * The device control policy is fixed to UNLOCK_ONLY here, so nothing in the options can choose
     * another policy.
     */
    fun openRemoteCamera(options: OpenRemoteCameraOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " openRemoteCamera, data: " + JSON.stringify<OpenRemoteCameraOptions>(options))
            Logger.i(SEAT_TAG + "openRemoteCamera, data: " + JSON.stringify<OpenRemoteCameraOptions>(options))
            val callback = OpenRemoteCameraCallback(options)
            val policy = DeviceControlPolicy.UNLOCK_ONLY
            LiveSeatStore.create(options.liveID).openRemoteCamera(options.userID, policy, callback)
        }
        , null)
    }

    /**
     * Closing needs only the target user ID; no policy is passed, unlike the open call.
     */
    fun closeRemoteCamera(options: CloseRemoteCameraOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " closeRemoteCamera, data: " + JSON.stringify<CloseRemoteCameraOptions>(options))
            Logger.i(SEAT_TAG + "closeRemoteCamera, data: " + JSON.stringify<CloseRemoteCameraOptions>(options))
            val callback = CloseRemoteCameraCallback(options)
            LiveSeatStore.create(options.liveID).closeRemoteCamera(options.userID, callback)
        }
        , null)
    }

    /**
     * Uses the same fixed UNLOCK_ONLY policy as openRemoteCamera.
     */
    fun openRemoteMicrophone(options: OpenRemoteMicrophoneOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " openRemoteMicrophone, data: " + JSON.stringify<OpenRemoteMicrophoneOptions>(options))
            Logger.i(SEAT_TAG + "openRemoteMicrophone, data: " + JSON.stringify<OpenRemoteMicrophoneOptions>(options))
            val callback = OpenRemoteMicrophoneCallback(options)
            val policy = DeviceControlPolicy.UNLOCK_ONLY
            LiveSeatStore.create(options.liveID).openRemoteMicrophone(options.userID, policy, callback)
        }
        , null)
    }

    fun closeRemoteMicrophone(options: CloseRemoteMicrophoneOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(SEAT_TAG + " closeRemoteMicrophone, data: " + JSON.stringify<CloseRemoteMicrophoneOptions>(options))
            Logger.i(SEAT_TAG + "closeRemoteMicrophone, data: " + JSON.stringify<CloseRemoteMicrophoneOptions>(options))
            val callback = CloseRemoteMicrophoneCallback(options)
            LiveSeatStore.create(options.liveID).closeRemoteMicrophone(options.userID, callback)
        }
        , null)
    }

    /**
     * Follows the seat listener scheme: the shared native audience listener is attached to
     * liveID's store on every call, and callbacks are grouped by event name across all rooms.
     */
    fun addAudienceListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeAudienceListener == null) {
                nativeAudienceListener = TLiveAudienceListener(createAudienceEventDispatcher())
            }
            // Always true after the lazy creation above; the !! depends on it.
            if (nativeAudienceListener != null) {
                LiveAudienceStore.create(liveID).addLiveAudienceListener(nativeAudienceListener!!)
            }
            var cbs: UTSArray<ILiveListener>? = audienceListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            audienceListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * A null listener matches nothing; the event entry is dropped only when its array is already
     * empty.
     */
    fun removeAudienceListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = audienceListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                audienceListenerMap.delete(eventName)
            }
            // The native audience listener is detached from this live ID's store only once no event
            // name has any callback left.
            if (audienceListenerMap.size == 0 && nativeAudienceListener != null) {
                LiveAudienceStore.create(liveID).removeLiveAudienceListener(nativeAudienceListener!!)
            }
        }
        , null)
    }

    /**
     * Fetches the audience list of one room; the list reaches the script through
     * FetchAudienceListCallback.
     */
    fun fetchAudienceList(options: FetchAudienceListOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIENCE_TAG + " fetchAudienceList, data: " + JSON.stringify<FetchAudienceListOptions>(options))
            Logger.i(AUDIENCE_TAG + "fetchAudienceList, data: " + JSON.stringify<FetchAudienceListOptions>(options))
            val callback = FetchAudienceListCallback(options)
            LiveAudienceStore.create(options.liveID).fetchAudienceList(callback)
        }
        , null)
    }

    /**
     * Grants the role to userID in this room; revokeAdministrator below undoes it with the same
     * user ID.
     */
    fun setAdministrator(options: SetAdministratorOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIENCE_TAG + " setAdministrator, data: " + JSON.stringify<SetAdministratorOptions>(options))
            Logger.i(AUDIENCE_TAG + "setAdministrator, data: " + JSON.stringify<SetAdministratorOptions>(options))
            val callback = SetAdministratorCallback(options)
            LiveAudienceStore.create(options.liveID).setAdministrator(options.userID, callback)
        }
        , null)
    }

    fun revokeAdministrator(options: RevokeAdministratorOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIENCE_TAG + " revokeAdministrator, data: " + JSON.stringify<RevokeAdministratorOptions>(options))
            Logger.i(AUDIENCE_TAG + "revokeAdministrator, data: " + JSON.stringify<RevokeAdministratorOptions>(options))
            val callback = RevokeAdministratorCallback(options)
            LiveAudienceStore.create(options.liveID).revokeAdministrator(options.userID, callback)
        }
        , null)
    }

    /**
     * Removes userID from the room identified by liveID; the result is reported through
     * KickUserOutOfRoomCallback.
     */
    fun kickUserOutOfRoom(options: KickUserOutOfRoomOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIENCE_TAG + " kickUserOutOfRoom, data: " + JSON.stringify<KickUserOutOfRoomOptions>(options))
            Logger.i(AUDIENCE_TAG + "kickUserOutOfRoom, data: " + JSON.stringify<KickUserOutOfRoomOptions>(options))
            val callback = KickUserOutOfRoomCallback(options)
            LiveAudienceStore.create(options.liveID).kickUserOutOfRoom(options.userID, callback)
        }
        , null)
    }

    /**
     * isDisable is passed through unchanged, so this one method both sets and clears the
     * restriction depending on the boolean.
     */
    fun disableSendMessage(options: DisableSendMessageOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIENCE_TAG + " disableSendMessage, data: " + JSON.stringify<DisableSendMessageOptions>(options))
            Logger.i(AUDIENCE_TAG + "disableSendMessage, data: " + JSON.stringify<DisableSendMessageOptions>(options))
            val callback = DisableSendMessageCallback(options)
            LiveAudienceStore.create(options.liveID).disableSendMessage(options.userID, options.isDisable, callback)
        }
        , null)
    }

    /**
     * The options carry only the result handlers; opening the microphone reports through
     * OpenLocalMicrophoneCallback.
     */
    fun openLocalMicrophone(options: OpenLocalMicrophoneOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " openLocalMicrophone, data: " + JSON.stringify<OpenLocalMicrophoneOptions>(options))
            Logger.i(DEVICE_TAG + "openLocalMicrophone, data: " + JSON.stringify<OpenLocalMicrophoneOptions>(options))
            val callback = OpenLocalMicrophoneCallback(options)
            DeviceStore.shared().openLocalMicrophone(callback)
        }
        , null)
    }

    /**
     * Takes no options and passes no callback, so closing is fire-and-forget for the script.
     */
    fun closeLocalMicrophone() {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " closeLocalMicrophone")
            Logger.i(DEVICE_TAG + "closeLocalMicrophone")
            DeviceStore.shared().closeLocalMicrophone()
        }
        , null)
    }

    /**
     * The volume is only converted to Int here; no range check is made before the store call.
     */
    fun setCaptureVolume(options: VolumeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " setCaptureVolume, data: " + JSON.stringify<VolumeOptions>(options))
            Logger.i(DEVICE_TAG + "setCaptureVolume, data: " + JSON.stringify<VolumeOptions>(options))
            DeviceStore.shared().setCaptureVolume(options.volume.toInt())
        }
        , null)
    }

    /**
     * Same conversion as setCaptureVolume, applied to the output volume.
     */
    fun setOutputVolume(options: VolumeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " setOutputVolume, data: " + JSON.stringify<VolumeOptions>(options))
            Logger.i(DEVICE_TAG + "setOutputVolume, data: " + JSON.stringify<VolumeOptions>(options))
            DeviceStore.shared().setOutputVolume(options.volume.toInt())
        }
        , null)
    }

    /**
     * Maps the route string to the AudioRoute enum, with SPEAKERPHONE as the default.
     */
    fun setAudioRoute(options: SetAudioRouteOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " setAudioRoute, data: " + JSON.stringify<SetAudioRouteOptions>(options))
            Logger.i(DEVICE_TAG + "setAudioRoute, data: " + JSON.stringify<SetAudioRouteOptions>(options))
            var route = AudioRoute.SPEAKERPHONE
            // Only the exact string "EARPIECE" selects the earpiece. "SPEAKERPHONE", any other
            // spelling such as "earpiece", or a missing value all give SPEAKERPHONE.
            if (options.route == "EARPIECE") {
                route = AudioRoute.EARPIECE
            }
            DeviceStore.shared().setAudioRoute(route)
        }
        , null)
    }

    /**
     * isFront picks the camera to open; the result arrives through OpenLocalCameraCallback.
     */
    fun openLocalCamera(options: OpenLocalCameraOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " openLocalCamera, data: " + JSON.stringify<OpenLocalCameraOptions?>(options))
            Logger.i(DEVICE_TAG + "openLocalCamera, data: " + JSON.stringify<OpenLocalCameraOptions?>(options))
            val callback = OpenLocalCameraCallback(options)
            DeviceStore.shared().openLocalCamera(options.isFront, callback)
        }
        , null)
    }

    fun closeLocalCamera() {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " closeLocalCamera")
            Logger.i(DEVICE_TAG + "closeLocalCamera")
            DeviceStore.shared().closeLocalCamera()
        }
        , null)
    }

    /**
     * Switches to the camera selected by isFront; no callback is passed, so the script gets no
     * result.
     */
    fun switchCamera(options: SwitchCameraOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " switchCamera, data: " + JSON.stringify<SwitchCameraOptions>(options))
            Logger.i(DEVICE_TAG + "switchCamera, data: " + JSON.stringify<SwitchCameraOptions>(options))
            DeviceStore.shared().switchCamera(options.isFront)
        }
        , null)
    }

    /**
     * Maps the mirror string to MirrorType. "DISABLE" gives DISABLE, "ENABLE" gives ENABLE, and
     * anything else, including a lowercase spelling or a missing value, falls back to AUTO.
     */
    fun switchMirror(options: SwitchMirrorOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " switchMirror, data: " + JSON.stringify<SwitchMirrorOptions?>(options))
            Logger.i(DEVICE_TAG + "switchMirror, data: " + JSON.stringify<SwitchMirrorOptions?>(options))
            var mirrorType = MirrorType.AUTO
            if (options.mirrorType == "DISABLE") {
                mirrorType = MirrorType.DISABLE
            } else if (options.mirrorType == "ENABLE") {
                mirrorType = MirrorType.ENABLE
            }
            DeviceStore.shared().switchMirror(mirrorType)
        }
        , null)
    }

    /**
     * The quality value is converted by ParamsCovert.covertVideoQuality before the store call; no
     * callback is passed.
     */
    fun updateVideoQuality(options: UpdateVideoQualityOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " updateVideoQuality, data: " + JSON.stringify<UpdateVideoQualityOptions>(options))
            Logger.i(DEVICE_TAG + "updateVideoQuality, data: " + JSON.stringify<UpdateVideoQualityOptions>(options))
            val quality = ParamsCovert.covertVideoQuality(options.quality)
            DeviceStore.shared().updateVideoQuality(quality)
        }
        , null)
    }

    /**
     * Starts sharing with no arguments or callback; stopScreenShare below is its counterpart.
     */
    fun startScreenShare() {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " startScreenShare")
            Logger.i(DEVICE_TAG + "startScreenShare")
            DeviceStore.shared().startScreenShare()
        }
        , null)
    }

    fun stopScreenShare() {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(DEVICE_TAG + " stopScreenShare")
            Logger.i(DEVICE_TAG + "stopScreenShare")
            DeviceStore.shared().stopScreenShare()
        }
        , null)
    }

    /**
     * Attaches the shared native co-host listener to liveID's store on every call, then records
     * the callback under eventName, skipping duplicates.
     */
    fun addCoHostListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeCoHostListener == null) {
                nativeCoHostListener = TCoHostListener(createCoHostEventDispatcher())
            }
            if (nativeCoHostListener != null) {
                // The field is passed without !!, although the lazy creation above ensures it is
                // non-null here.
                CoHostStore.create(liveID).addCoHostListener(nativeCoHostListener)
            }
            var cbs: UTSArray<ILiveListener>? = coHostListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            coHostListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * When no co-host event name has a callback left, the native listener is detached from
     * liveID's store; the map is shared by all rooms.
     */
    fun removeCoHostListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = coHostListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                coHostListenerMap.delete(eventName)
            }
            if (coHostListenerMap.size == 0) {
                CoHostStore.create(liveID).removeCoHostListener(nativeCoHostListener)
            }
        }
        , null)
    }

    /**
     * Picks the layout template from a string: "HOST_DYNAMIC_1V6" selects HOST_DYNAMIC_1V6 and any
     * other value selects HOST_DYNAMIC_GRID.
     */
    fun requestHostConnection(options: RequestHostConnectionOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COHOST_TAG + " requestHostConnection, data: " + JSON.stringify<RequestHostConnectionOptions>(options))
            Logger.i(COHOST_TAG + "requestHostConnection, data: " + JSON.stringify<RequestHostConnectionOptions>(options))
            val callback = RequestHostConnectionCallback(options)
            var template = CoHostLayoutTemplate.HOST_DYNAMIC_GRID
            if (options.layoutTemplate == "HOST_DYNAMIC_1V6") {
                template = CoHostLayoutTemplate.HOST_DYNAMIC_1V6
            }
            // A missing timeout becomes 0. The target host's live ID, the template and
            // extensionInfo are passed unchanged.
            CoHostStore.create(options.liveID).requestHostConnection(options.targetHostLiveID, template, options.timeout?.toInt() ?: 0, options.extensionInfo, callback)
        }
        , null)
    }

    /**
     * Cancels the request sent from this room to toHostLiveID.
     */
    fun cancelHostConnection(options: CancelHostConnectionOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COHOST_TAG + " cancelHostConnection, data: " + JSON.stringify<CancelHostConnectionOptions>(options))
            Logger.i(COHOST_TAG + "cancelHostConnection, data: " + JSON.stringify<CancelHostConnectionOptions>(options))
            val callback = CancelHostConnectionCallback(options)
            CoHostStore.create(options.liveID).cancelHostConnection(options.toHostLiveID, callback)
        }
        , null)
    }

    /**
     * Accepts the request that came from fromHostLiveID; rejectHostConnection below takes the same
     * ID to refuse it.
     */
    fun acceptHostConnection(options: AcceptHostConnectionOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COHOST_TAG + " acceptHostConnection, data: " + JSON.stringify<AcceptHostConnectionOptions>(options))
            Logger.i(COHOST_TAG + "acceptHostConnection, data: " + JSON.stringify<AcceptHostConnectionOptions>(options))
            val callback = AcceptHostConnectionCallback(options)
            CoHostStore.create(options.liveID).acceptHostConnection(options.fromHostLiveID, callback)
        }
        , null)
    }

    fun rejectHostConnection(options: RejectHostConnectionOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COHOST_TAG + " rejectHostConnection, data: " + JSON.stringify<RejectHostConnectionOptions>(options))
            Logger.i(COHOST_TAG + "rejectHostConnection, data: " + JSON.stringify<RejectHostConnectionOptions>(options))
            val callback = RejectHostConnectionCallback(options)
            CoHostStore.create(options.liveID).rejectHostConnection(options.fromHostLiveID, callback)
        }
        , null)
    }

    /**
     * Leaves the current host connection of this room; no target ID is needed.
     */
    fun exitHostConnection(options: ExitHostConnectionOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COHOST_TAG + " exitHostConnection, data: " + JSON.stringify<ExitHostConnectionOptions>(options))
            Logger.i(COHOST_TAG + "exitHostConnection, data: " + JSON.stringify<ExitHostConnectionOptions>(options))
            val callback = ExitHostConnectionCallback(options)
            CoHostStore.create(options.liveID).exitHostConnection(callback)
        }
        , null)
    }

    /**
     * Host-side co-guest events use their own native listener and map, separate from the
     * guest-side ones, though both attach to the same CoGuestStore for liveID.
     */
    fun addCoGuestHostListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeCoGuestHostListener == null) {
                nativeCoGuestHostListener = TCoGuestHostListener(createCoGuestHostEventDispatcher())
            }
            if (nativeCoGuestHostListener != null) {
                CoGuestStore.create(liveID).addHostListener(nativeCoGuestHostListener)
            }
            var cbs: UTSArray<ILiveListener>? = coGuestHostListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            coGuestHostListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * Detaches the host-side listener only when the host-side map is empty; guest-side callbacks
     * have no effect on this.
     */
    fun removeCoGuestHostListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = coGuestHostListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                coGuestHostListenerMap.delete(eventName)
            }
            if (coGuestHostListenerMap.size == 0) {
                CoGuestStore.create(liveID).removeHostListener(nativeCoGuestHostListener)
            }
        }
        , null)
    }

    /**
     * Guest-side counterpart of addCoGuestHostListener, using addGuestListener and its own
     * callback map.
     */
    fun addCoGuestGuestListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeCoGuestGuestListener == null) {
                nativeCoGuestGuestListener = TCoGuestGuestListener(createCoGuestGuestEventDispatcher())
            }
            if (nativeCoGuestGuestListener != null) {
                CoGuestStore.create(liveID).addGuestListener(nativeCoGuestGuestListener)
            }
            var cbs: UTSArray<ILiveListener>? = coGuestGuestListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            coGuestGuestListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * Checks only the guest-side map before detaching the guest-side listener.
     */
    fun removeCoGuestGuestListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = coGuestGuestListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                coGuestGuestListenerMap.delete(eventName)
            }
            if (coGuestGuestListenerMap.size == 0) {
                CoGuestStore.create(liveID).removeGuestListener(nativeCoGuestGuestListener)
            }
        }
        , null)
    }

    /**
     * seatIndex is converted to Int and a missing timeout becomes 0. extraInfo is passed unchanged
     * with the application.
     */
    fun applyForSeat(options: ApplyForSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " applyForSeat, data: " + JSON.stringify<ApplyForSeatOptions>(options))
            Logger.i(COGUEST_TAG + "applyForSeat, data: " + JSON.stringify<ApplyForSeatOptions>(options))
            val callback = ApplyForSeatCallback(options)
            CoGuestStore.create(options.liveID).applyForSeat(options.seatIndex.toInt(), options.timeout?.toInt() ?: 0, options.extraInfo, callback)
        }
        , null)
    }

    /**
     * Cancels this user's own pending application; no user or seat is named.
     */
    fun cancelApplication(options: CancelApplicationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " cancelApplication, data: " + JSON.stringify<CancelApplicationOptions>(options))
            Logger.i(COGUEST_TAG + "cancelApplication, data: " + JSON.stringify<CancelApplicationOptions>(options))
            val callback = CancelApplicationCallback(options)
            CoGuestStore.create(options.liveID).cancelApplication(callback)
        }
        , null)
    }

    /**
     * Accepts the application from userID; rejectApplication below refuses it the same way.
     */
    fun acceptApplication(options: AcceptApplicationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " acceptApplication, data: " + JSON.stringify<AcceptApplicationOptions>(options))
            Logger.i(COGUEST_TAG + "acceptApplication, data: " + JSON.stringify<AcceptApplicationOptions>(options))
            val callback = AcceptApplicationCallback(options)
            CoGuestStore.create(options.liveID).acceptApplication(options.userID, callback)
        }
        , null)
    }

    fun rejectApplication(options: RejectApplicationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " rejectApplication, data: " + JSON.stringify<RejectApplicationOptions>(options))
            Logger.i(COGUEST_TAG + "rejectApplication, data: " + JSON.stringify<RejectApplicationOptions>(options))
            val callback = RejectApplicationCallback(options)
            CoGuestStore.create(options.liveID).rejectApplication(options.userID, callback)
        }
        , null)
    }

    /**
     * inviteeID and seatIndex name the user and seat. A missing timeout becomes 0, as in
     * applyForSeat.
     */
    fun inviteToSeat(options: InviteToSeatOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " inviteToSeat, data: " + JSON.stringify<InviteToSeatOptions>(options))
            Logger.i(COGUEST_TAG + "inviteToSeat, data: " + JSON.stringify<InviteToSeatOptions>(options))
            val callback = InviteToSeatCallback(options)
            CoGuestStore.create(options.liveID).inviteToSeat(options.inviteeID, options.seatIndex.toInt(), options.timeout?.toInt() ?: 0, options.extraInfo, callback)
        }
        , null)
    }

    /**
     * Cancels the invitation sent to inviteeID.
     */
    fun cancelInvitation(options: CancelInvitationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " cancelInvitation, data: " + JSON.stringify<CancelInvitationOptions>(options))
            Logger.i(COGUEST_TAG + "cancelInvitation, data: " + JSON.stringify<CancelInvitationOptions>(options))
            val callback = CancelInvitationCallback(options)
            CoGuestStore.create(options.liveID).cancelInvitation(options.inviteeID, callback)
        }
        , null)
    }

    /**
     * The inviter's ID names which invitation is answered; rejectInvitation uses the same ID.
     */
    fun acceptInvitation(options: AcceptInvitationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " acceptInvitation, data: " + JSON.stringify<AcceptInvitationOptions>(options))
            Logger.i(COGUEST_TAG + "acceptInvitation, data: " + JSON.stringify<AcceptInvitationOptions>(options))
            val callback = AcceptInvitationCallback(options)
            CoGuestStore.create(options.liveID).acceptInvitation(options.inviterID, callback)
        }
        , null)
    }

    fun rejectInvitation(options: RejectInvitationOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " rejectInvitation, data: " + JSON.stringify<RejectInvitationOptions>(options))
            Logger.i(COGUEST_TAG + "rejectInvitation, data: " + JSON.stringify<RejectInvitationOptions>(options))
            val callback = RejectInvitationCallback(options)
            CoGuestStore.create(options.liveID).rejectInvitation(options.inviterID, callback)
        }
        , null)
    }

    /**
     * Ends the co-guest connection in this room; the result arrives through DisconnectCallback.
     */
    fun disconnect(options: DisconnectOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(COGUEST_TAG + " disconnect, data: " + JSON.stringify<DisconnectOptions>(options))
            Logger.i(COGUEST_TAG + "disconnect, data: " + JSON.stringify<DisconnectOptions>(options))
            val callback = DisconnectCallback(options)
            CoGuestStore.create(options.liveID).disconnect(callback)
        }
        , null)
    }

    /**
     * Extension info is flattened exactly as in updateLiveMetaData: each value is JSON-encoded
     * into a string, so a string value keeps its quotes and a null stringify result becomes an
     * empty string.
     */
    fun sendTextMessage(options: SendTextMessageOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BARRAGE_TAG + " sendTextMessage, data: " + JSON.stringify<SendTextMessageOptions>(options))
            Logger.i(BARRAGE_TAG + "sendTextMessage, data: " + JSON.stringify<SendTextMessageOptions>(options))
            val callback = SendTextMessageCallback(options)
            val jsJson = ParamsCovert.convertJsonToUTSJSONObject(options.extensionInfo)
            val extensionInfo = Map<String, String>()
            jsJson.toMap().forEach(fun(value, key){
                extensionInfo.set(key, JSON.stringify(value) ?: "")
            }
            )
            BarrageStore.create(options.liveID).sendTextMessage(options.text, extensionInfo, callback)
        }
        , null)
    }

    /**
     * businessID and data are passed to the store as given, without conversion.
     */
    fun sendCustomMessage(options: SendCustomMessageOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BARRAGE_TAG + " sendCustomMessage, data: " + JSON.stringify<SendCustomMessageOptions>(options))
            Logger.i(BARRAGE_TAG + "sendCustomMessage, data: " + JSON.stringify<SendCustomMessageOptions>(options))
            val callback = SendCustomMessageCallback(options)
            BarrageStore.create(options.liveID).sendCustomMessage(options.businessID, options.`data`, callback)
        }
        , null)
    }

    /**
     * The whole options object is turned into one barrage message by ParamsCovert.convertBarrage.
     * No callback is passed, so the tip is added without any result report.
     */
    fun appendLocalTip(options: AppendLocalTipOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BARRAGE_TAG + " appendLocalTip, data: " + JSON.stringify<AppendLocalTipOptions>(options))
            Logger.i(BARRAGE_TAG + "appendLocalTip, data: " + JSON.stringify<AppendLocalTipOptions>(options))
            val message = ParamsCovert.convertBarrage(options)
            BarrageStore.create(options.liveID).appendLocalTip(message)
        }
        , null)
    }

    /**
     * Attaches the shared native gift listener to liveID's store on every call; callbacks are
     * grouped by event name across rooms.
     */
    fun addGiftListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeGiftListener == null) {
                nativeGiftListener = TGiftListener(createGiftEventDispatcher())
            }
            // Always true after the lazy creation above; the !! depends on it.
            if (nativeGiftListener != null) {
                GiftStore.create(liveID).addGiftListener(nativeGiftListener!!)
            }
            var cbs: UTSArray<ILiveListener>? = giftListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            giftListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * The native gift listener is detached only when the gift map is empty and the field is
     * non-null.
     */
    fun removeGiftListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = giftListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                giftListenerMap.delete(eventName)
            }
            if (giftListenerMap.size == 0) {
                nativeGiftListener?.let { GiftStore.create(liveID).removeGiftListener(it) }
            }
        }
        , null)
    }

    /**
     * Reloads the gift list for the room; the list reaches the script through
     * RefreshUsableGiftsCallback. Only the console log is written here, not the Logger one.
     */
    fun refreshUsableGifts(options: RefreshUsableGiftsOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(GIFT_TAG + " refreshUsableGifts, data: " + JSON.stringify<RefreshUsableGiftsOptions>(options))
            val callback = RefreshUsableGiftsCallback(options)
            GiftStore.create(options.liveID).refreshUsableGifts(callback)
        }
        , null)
    }

    /**
     * count is converted to Int with no default, since the options type makes it required.
     */
    fun sendGift(options: SendGiftOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(GIFT_TAG + " sendGift, data: " + JSON.stringify<SendGiftOptions>(options))
            Logger.i(GIFT_TAG + "sendGift, data: " + JSON.stringify<SendGiftOptions>(options))
            val callback = SendGiftCallback(options)
            GiftStore.create(options.liveID).sendGift(options.giftID, options.count.toInt(), callback)
        }
        , null)
    }

    /**
     * The language is set on the gift store of one live ID, not globally; no callback is passed.
     */
    fun setLanguage(options: SetLanguageOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(GIFT_TAG + " setLanguage, data: " + JSON.stringify<SetLanguageOptions>(options))
            Logger.i(GIFT_TAG + "setLanguage, data: " + JSON.stringify<SetLanguageOptions>(options))
            GiftStore.create(options.liveID).setLanguage(options.language)
        }
        , null)
    }

    /**
     * The level is converted to Float and passed to the shared beauty store with no range check
     * here.
     */
    fun setSmoothLevel(options: SetSmoothLevelOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BEAUTY_TAG + " setSmoothLevel, data: " + JSON.stringify<SetSmoothLevelOptions>(options))
            Logger.i(BEAUTY_TAG + "setSmoothLevel, data: " + JSON.stringify<SetSmoothLevelOptions>(options))
            BaseBeautyStore.shared().setSmoothLevel(options.smoothLevel.toFloat())
        }
        , null)
    }

    /**
     * Same Float conversion as setSmoothLevel, for whiteness.
     */
    fun setWhitenessLevel(options: SetWhitenessLevelOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BEAUTY_TAG + " setWhitenessLevel, data: " + JSON.stringify<SetWhitenessLevelOptions>(options))
            Logger.i(BEAUTY_TAG + "setWhitenessLevel, data: " + JSON.stringify<SetWhitenessLevelOptions>(options))
            BaseBeautyStore.shared().setWhitenessLevel(options.whitenessLevel.toFloat())
        }
        , null)
    }

    /**
     * Same Float conversion, for the ruddy level.
     */
    fun setRuddyLevel(options: SetRuddyLevelOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BEAUTY_TAG + " setRuddyLevel, data: " + JSON.stringify<SetRuddyLevelOptions>(options))
            Logger.i(BEAUTY_TAG + "setRuddyLevel, data: " + JSON.stringify<SetRuddyLevelOptions>(options))
            BaseBeautyStore.shared().setRuddyLevel(options.ruddyLevel.toFloat())
        }
        , null)
    }

    /**
     * The changer type is mapped by ParamsCovert.convertAudioChangerType; the shared audio effect
     * store applies it with no callback.
     */
    fun setAudioChangerType(options: SetAudioChangerTypeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIOEFFECT_TAG + " setAudioChangerType, data: " + JSON.stringify<SetAudioChangerTypeOptions>(options))
            Logger.i(AUDIOEFFECT_TAG + "setAudioChangerType, data: " + JSON.stringify<SetAudioChangerTypeOptions>(options))
            val changerType = ParamsCovert.convertAudioChangerType(options.changerType)
            AudioEffectStore.shared().setAudioChangerType(changerType)
        }
        , null)
    }

    /**
     * The reverb type is mapped by ParamsCovert.convertAudioReverbType before being applied.
     */
    fun setAudioReverbType(options: SetAudioReverbTypeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIOEFFECT_TAG + " setAudioReverbType, data: " + JSON.stringify<SetAudioReverbTypeOptions>(options))
            Logger.i(AUDIOEFFECT_TAG + "setAudioReverbType, data: " + JSON.stringify<SetAudioReverbTypeOptions>(options))
            val reverbType = ParamsCovert.convertAudioReverbType(options.reverbType)
            AudioEffectStore.shared().setAudioReverbType(reverbType)
        }
        , null)
    }

    /**
     * The boolean is passed through, so this one method both turns ear monitoring on and off.
     */
    fun setVoiceEarMonitorEnable(options: SetVoiceEarMonitorEnableOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIOEFFECT_TAG + " setVoiceEarMonitorEnable, data: " + JSON.stringify<SetVoiceEarMonitorEnableOptions>(options))
            Logger.i(AUDIOEFFECT_TAG + "setVoiceEarMonitorEnable, data: " + JSON.stringify<SetVoiceEarMonitorEnableOptions>(options))
            AudioEffectStore.shared().setVoiceEarMonitorEnable(options.enable)
        }
        , null)
    }

    /**
     * Reuses VolumeOptions; the volume is converted to Int with no range check.
     */
    fun setVoiceEarMonitorVolume(options: VolumeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(AUDIOEFFECT_TAG + " setVoiceEarMonitorVolume, data: " + JSON.stringify<VolumeOptions>(options))
            Logger.i(AUDIOEFFECT_TAG + "setVoiceEarMonitorVolume, data: " + JSON.stringify<VolumeOptions>(options))
            AudioEffectStore.shared().setVoiceEarMonitorVolume(options.volume.toInt())
        }
        , null)
    }

    /**
     * Attaches the shared native like listener to liveID's store on every call; the field is
     * passed without !! even though it is non-null by then.
     */
    fun addLikeListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeLikeListener == null) {
                nativeLikeListener = TLikeListener(createLikeEventDispatcher())
            }
            if (nativeLikeListener != null) {
                LikeStore.create(liveID).addLikeListener(nativeLikeListener)
            }
            var cbs: UTSArray<ILiveListener>? = likeListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            likeListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * Detaches the like listener from liveID's store once no like event name has a callback left.
     */
    fun removeLikeListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = likeListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                likeListenerMap.delete(eventName)
            }
            if (likeListenerMap.size == 0) {
                LikeStore.create(liveID).removeLikeListener(nativeLikeListener)
            }
        }
        , null)
    }

    /**
     * Unlike the other optional counts in this class, a missing count defaults to 1, not 0. For
     * example, omitting count sends one like, while passing 3 sends three.
     */
    fun sendLike(options: SendLikeOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn("UTS-Like sendLike, data: " + JSON.stringify<SendLikeOptions>(options))
            Logger.i("UTS-Like: sendLike, data: " + JSON.stringify<SendLikeOptions>(options))
            val callback = SendLikeCallback(options)
            LikeStore.create(options.liveID).sendLike(options.count?.toInt() ?: 1, callback)
        }
        , null)
    }

    /**
     * Attaches the shared native battle listener to liveID's store on every call, then records the
     * callback under eventName.
     */
    fun addBattleListener(liveID: String, eventName: String, listener: ILiveListener) {
        UTSAndroid.getDispatcher("main").async(fun(){
            if (nativeBattleListener == null) {
                nativeBattleListener = TBattleListener(createBattleEventDispatcher())
            }
            if (nativeBattleListener != null) {
                BattleStore.create(liveID).addBattleListener(nativeBattleListener)
            }
            var cbs: UTSArray<ILiveListener>? = battleListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            if (!cbs.includes(listener)) {
                cbs.push(listener)
            }
            battleListenerMap.set(eventName, cbs)
        }
        , null)
    }

    /**
     * The battle listener is detached from liveID's store once the battle map is empty.
     */
    fun removeBattleListener(liveID: String, eventName: String, listener: ILiveListener?) {
        UTSAndroid.getDispatcher("main").async(fun(){
            var cbs: UTSArray<ILiveListener>? = battleListenerMap.get(eventName)
            if (cbs == null) {
                cbs = UTSArray()
            }
            val index = cbs.indexOf(listener)
            if (index >= 0) {
                cbs.splice(index, 1)
            }
            if (numberEquals(cbs.length, 0)) {
                battleListenerMap.delete(eventName)
            }
            if (battleListenerMap.size == 0) {
                BattleStore.create(liveID).removeBattleListener(nativeBattleListener)
            }
        }
        , null)
    }

    /**
     * Builds a BattleConfig field by field from the script config. A missing duration becomes 0
     * and missing extensionInfo becomes an empty string, while needResponse is copied as given.
     * timeout has no default and is converted to Int.
     */
    fun requestBattle(options: RequestBattleOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BATTLE_TAG + " requestBattle, data: " + JSON.stringify<RequestBattleOptions>(options))
            Logger.i(BATTLE_TAG + "requestBattle, data: " + JSON.stringify<RequestBattleOptions>(options))
            val config = BattleConfig()
            config.duration = options.config.duration?.toInt() ?: 0
            config.needResponse = options.config.needResponse
            config.extensionInfo = options.config.extensionInfo ?: ""
            val callback = RequestBattleCallback(options)
            // The battle is requested against every user in userIDList at once, with the single
            // config built above.
            BattleStore.create(options.liveID).requestBattle(config, options.userIDList, options.timeout.toInt(), callback)
        }
        , null)
    }

    /**
     * Cancels the battle identified by battleID for the listed users only.
     */
    fun cancelBattleRequest(options: CancelBattleRequestOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BATTLE_TAG + " cancelBattleRequest, data: " + JSON.stringify<CancelBattleRequestOptions>(options))
            Logger.i(BATTLE_TAG + "cancelBattleRequest, data: " + JSON.stringify<CancelBattleRequestOptions>(options))
            val callback = CancelBattleRequestCallback(options)
            BattleStore.create(options.liveID).cancelBattleRequest(options.battleID, options.userIDList, callback)
        }
        , null)
    }

    /**
     * Accepts the battle named by battleID; rejectBattle below refuses it the same way.
     */
    fun acceptBattle(options: AcceptBattleOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BATTLE_TAG + " acceptBattle, data: " + JSON.stringify<AcceptBattleOptions>(options))
            Logger.i(BATTLE_TAG + "acceptBattle, data: " + JSON.stringify<AcceptBattleOptions>(options))
            val callback = AcceptBattleCallback(options)
            BattleStore.create(options.liveID).acceptBattle(options.battleID, callback)
        }
        , null)
    }

    fun rejectBattle(options: RejectBattleOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BATTLE_TAG + " rejectBattle, data: " + JSON.stringify<RejectBattleOptions>(options))
            Logger.i(BATTLE_TAG + "rejectBattle, data: " + JSON.stringify<RejectBattleOptions>(options))
            val callback = RejectBattleCallback(options)
            BattleStore.create(options.liveID).rejectBattle(options.battleID, callback)
        }
        , null)
    }

    /**
     * Leaves the battle named by battleID; the result arrives through ExitBattleCallback.
     */
    fun exitBattle(options: ExitBattleOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            console.warn(BATTLE_TAG + " exitBattle, data: " + JSON.stringify<ExitBattleOptions>(options))
            Logger.i(BATTLE_TAG + "exitBattle, data: " + JSON.stringify<ExitBattleOptions>(options))
            val callback = ExitBattleCallback(options)
            BattleStore.create(options.liveID).exitBattle(options.battleID, callback)
        }
        , null)
    }

    /**
     * Passes the raw JSON string to ExperimentalApiInvoker with no logging or parsing here, unlike
     * setFramework, which calls TUIRoomEngine directly without a callback.
     */
    fun callExperimentalAPI(options: CallExperimentalAPIOptions) {
        UTSAndroid.getDispatcher("main").async(fun(){
            val callback = CallExperimentalAPICallback(options)
            ExperimentalApiInvoker.callExperimentalAPI(options.jsonData, callback)
        }
        , null)
    }

    /**
     * Registers a state observer for one store, keyed by event name and live ID. The listener is
     * stored before the live ID check, so for a room-bound store with an empty live ID the entry
     * is kept in StateListenerMap even though no store observer is attached. The return inside the
     * lambda leaves only the posted block, not on(). Each matching branch routes every change
     * through dispatchStateListener with the key computed here, so a later call with the same
     * event name and live ID replaces the stored listener under that key.
     */
    fun on(eventName: String, listener: (key: String, data: String) -> Unit, liveID: String?): Unit {
        UTSAndroid.getDispatcher("main").async(fun(){
            // Shadows the parameter so it can be defaulted. A null live ID and an empty one
            // produce the same key and are treated the same way by the room check below.
            var liveID = liveID
            if (liveID == null) {
                liveID = ""
            }
            // The cast cannot fail, because null was replaced with an empty string just above.
            val listenerKey = genStateListenerKey(eventName, liveID as String)
            // The map entry is written before any observer is wired, so dispatchStateListener can
            // find the listener from the first change the observer reports.
            StateListenerMap.set(listenerKey, listener)
            console.log(RTC_TAG + " observer, eventName: " + eventName + ", liveID: " + liveID)
            // Stores bound to a single live room cannot be observed without a liveID
            if ((eventName == "liveSeatStoreChanged" || eventName == "liveAudienceStoreChanged" || eventName == "giftStoreChanged" || eventName == "coHostStoreChanged" || eventName == "coGuestStoreChanged" || eventName == "barrageStoreChanged" || eventName == "liveSummaryStoreChanged" || eventName == "likeStoreChanged" || eventName == "battleStoreChanged") && liveID == "") {
                console.warn(RTC_TAG + " observer skip, eventName: " + eventName + ", liveID is empty")
                return
            }
            // The branches are independent ifs, but the event names differ, so at most one
            // matches. Login, live list, device, beauty and audio effect observers take no live
            // ID, though their key still includes whatever live ID was given. An event name that
            // matches no branch leaves the listener stored with no observer wired to it.
            if (eventName == "loginStoreChanged") {
                LoginStoreObserver.loginStoreChanged(fun(key, data){
                    console.log(RTC_TAG + " loginStoreChanged, key: " + key + ", data: " + data)
                    Logger.i(RTC_TAG + "loginStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "liveStoreChanged") {
                LiveListStoreObserver.liveStoreChanged(fun(key, data){
                    console.log(LIVE_TAG + " liveStoreChanged, key: " + key + ", data: " + data)
                    Logger.i(LIVE_TAG + "liveStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            // Room-bound observers receive the live ID so that changes come from that room's
            // store; the room check above ensures it is not empty here.
            if (eventName == "liveSeatStoreChanged") {
                LiveSeatStoreObserver.liveSeatStoreChanged(liveID, fun(key, data){
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "liveAudienceStoreChanged") {
                LiveAudienceStoreObserver.liveAudienceStoreChanged(liveID, fun(key, data){
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "giftStoreChanged") {
                GiftStoreObserver.giftStoreChanged(liveID, fun(key, data){
                    console.log(GIFT_TAG + " giftStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "deviceStoreChanged") {
                DeviceStoreObserver.deviceStoreChanged(fun(key, data){
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "coHostStoreChanged") {
                CoHostStoreObserver.coHostStoreChanged(liveID, fun(key, data){
                    console.log(COHOST_TAG + " coHostStoreChanged, key: " + key + ", data: " + data)
                    Logger.i(COHOST_TAG + "coHostStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "coGuestStoreChanged") {
                CoGuestStoreObserver.coGuestStoreChanged(liveID, fun(key, data){
                    console.log(COGUEST_TAG + " coGuestStoreChanged, key: " + key + ", data: " + data)
                    Logger.i(COGUEST_TAG + "coGuestStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "barrageStoreChanged") {
                BarrageStoreObserver.barrageStoreChanged(liveID, fun(key, data){
                    console.log(BARRAGE_TAG + " barrageStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "beautyStoreChanged") {
                BaseBeautyStoreObserver.beautyStoreChanged(fun(key, data){
                    console.log(BEAUTY_TAG + " beautyStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "audioEffectStoreChanged") {
                AudioEffectStoreObserver.audioEffectStoreChanged(fun(key, data){
                    console.log(AUDIOEFFECT_TAG + " audioEffectStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            // The summary store is observed per room, like the seat and audience stores, and is
            // one of the names blocked when the live ID is empty.
            if (eventName == "liveSummaryStoreChanged") {
                LiveSummaryStoreObserver.liveSummaryStoreChanged(liveID, fun(key, data){
                    console.log(SUMMARY_TAG + " liveSummaryStoreChanged, key: " + key + ", data: " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            if (eventName == "likeStoreChanged") {
                LikeStoreObserver.likeStoreChanged(liveID, fun(key, data){
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
            // The live ID is logged before the observer is wired, and each later change is logged
            // again with its key and data before being dispatched.
            if (eventName == "battleStoreChanged") {
                console.log(BATTLE_TAG + " battleStoreChanged, liveID: " + liveID)
                BattleStoreObserver.battleStoreChanged(liveID, fun(key, data){
                    console.log(BATTLE_TAG + " battleStoreChanged, key: " + key + ", data\" " + data)
                    dispatchStateListener(listenerKey, key, data)
                }
                )
            }
        }
        , null)
    }

}
