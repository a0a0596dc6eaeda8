/*
 * Connects the UTS/JS layer to the native HybridBridge by keeping registries of callbacks and
 * routing bridge events, state events and native live events to them. addListener groups callbacks
 * in HybridListenerMap under a key built from store, name, roomID and params.createStoreParams,
 * and asks the bridge to listen only when a key gets its first callback. removeListener tells the
 * bridge to stop only when the key's last callback goes. The hybridBridge event handler rebuilds
 * that key from the incoming event JSON, calls each callback, and drops any callback that throws.
 * callAPI forwards a serialized call straight to the bridge, and the ByJs variants wrap each
 * UTSCallback so the same JS callback maps to one Kotlin function.
 */
package uts.sdk.modules.tuikitAtomicX

import android.content.Context

import com.trtc.tuikit.common.foregroundservice.VideoForegroundService

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.compareTo
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.impl.common.DataReport

val TAG = "UTS-Event"
/**
 * Each map holds, per listener key, the ILiveListener list that the matching
 * create...EventDispatcher fans events out to; nothing in this file adds to or removes from these
 * maps.
 */
val giftListenerMap = Map<String, UTSArray<ILiveListener>>()
val likeListenerMap = Map<String, UTSArray<ILiveListener>>()
val audienceListenerMap = Map<String, UTSArray<ILiveListener>>()
val liveListListenerMap = Map<String, UTSArray<ILiveListener>>()
val liveSeatListenerMap = Map<String, UTSArray<ILiveListener>>()
val coGuestHostListenerMap = Map<String, UTSArray<ILiveListener>>()
val coGuestGuestListenerMap = Map<String, UTSArray<ILiveListener>>()
val coHostListenerMap = Map<String, UTSArray<ILiveListener>>()
val battleListenerMap = Map<String, UTSArray<ILiveListener>>()

val STREAM_TAG = "LiveRenderView"
 var liveID = ""

 val SVGA_TAG = "SvgaPlayer"
// 上报
val runBlock1 = run {
  DataReport.reportUIPlatform(52)
}


val RTC_TAG = "UTS-Login: "
val LIVE_TAG = "UTS-Live: "
val SEAT_TAG ="UTS-LiveSeat: "
val AUDIENCE_TAG ="UTS-LiveAudience: "
val GIFT_TAG = "UTS-Gift: "
val DEVICE_TAG = "UTS-Device: "
val COHOST_TAG = "UTS-CoHost: "
val COGUEST_TAG = "UTS-CoGuest: "
val BARRAGE_TAG = "UTS-Barrage: "
val BEAUTY_TAG = "UTS-Beauty: "
val AUDIOEFFECT_TAG = "UTS-AudioEffect: "
val BATTLE_TAG = "UTS-Battle: "
val SUMMARY_TAG = "UTS-Summary: "


/**
 * Returns a NativeLiveListener that calls every ILiveListener stored under listenerKey in
 * liveListListenerMap with the raw eventData, in list order; a key with no entry does nothing. The
 * other create...EventDispatcher functions below work the same way over their own map.
 */
fun createLiveListEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        liveListListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createAudienceEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        audienceListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createCoHostEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        coHostListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createCoGuestHostEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        coGuestHostListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createCoGuestGuestEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        coGuestGuestListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createGiftEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        giftListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createLikeEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        likeListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createBattleEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        battleListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

fun createLiveSeatEventDispatcher(): NativeLiveListener {
    return NativeLiveListener { listenerKey, eventData ->
        liveSeatListenerMap.get(listenerKey)?.forEach { listener ->
            listener.callback(eventData)
        }
    }
}

/**
 * Starts the VideoForegroundService with the app context read from UTSAndroid;
 * stopForegroundService stops it with the same context.
 */
fun startForegroundService() {
    console.log(LIVE_TAG + "startForegroundService")
    VideoForegroundService.start(context, "", "", 0)
}

fun stopForegroundService() {
    console.log(LIVE_TAG + "stopForegroundService")
    VideoForegroundService.stop(context)
}

// state listener

fun genStateListenerKey(eventName: String, liveID: String): String {
  // For example, eventName "seatList" and liveID "r1" give "seatList_r1".
  return "${eventName}_${liveID}";
}

/**
 * Holds one state callback per key from genStateListenerKey, so a later set for the same key
 * replaces the earlier callback.
 */
val StateListenerMap = Map<String, (eventName: String, eventData: String) -> Unit>();

/**
 * Calls the state callback stored for stateListenerKey with key and res; an unknown key is
 * ignored.
 */
fun dispatchStateListener(stateListenerKey: String, key: String, res: String) {
  var cb = StateListenerMap.get(stateListenerKey)
  if (cb == null) {
    return
  }
  try {
    cb(key, res)
  } catch (error: Throwable) {
    console.error("state listener released, key: " + stateListenerKey, error)
    StateListenerMap.delete(stateListenerKey)
  }
}

// listener

val context = UTSAndroid.getAppContext() as Context

/**
 * For example store "LiveSeat", name "seatList", roomID "r1" and id "" give "LiveSeat_seatList_r1_";
 * an empty id still yields a trailing underscore.
 */
fun genListenerKey(store: String, name: String, roomID: String, id:String): String {
  return "${store}_${name}_${roomID}_${id}"
}
/**
 * The outer key comes from genListenerKey and the inner key is the listenerID (default "default"),
 * so one event key can fan out to several callbacks.
 */
val HybridListenerMap = Map<String, Map<String, (eventData: String) -> Unit>>()

/**
 * Events from the bridge are routed by rebuilding the same key addListener used from store, name,
 * roomID and params.createStoreParams; missing fields become empty strings, so a mismatch in any part
 * means no listener runs.
 */
val hybridBridge = HybridBridge(context) h@{ eventData: String, data: String  ->
    try {
    val eventObject = ParamsCovert.convertJsonToUTSJSONObject(eventData)
    console.warn("addListener, data:", eventObject)
    // A null parse result skips dispatch, and any throw while parsing falls to the outer catch,
    // where it is only logged.
    if (eventObject != null) {
        val store = eventObject.getString("store") ?: ""
        val name = eventObject.getString("name") ?: ""
        val params = eventObject.getJSON("params")
        val storeParams = params?.getString("createStoreParams") ?: ""

        var listenerKey = genListenerKey(store, name, eventObject.getString("roomID") ?: "", storeParams)
        var listenerMap = HybridListenerMap.get(listenerKey)
        if (listenerMap != null) {
            // Callbacks that throw are collected and deleted only after forEach ends, so the map
            // is never changed while it is being iterated.
            val deadKeys = UTSArray<String>()
            listenerMap.forEach { callback, listenerID ->
                try {
                    callback(data)
                } catch (error: Throwable) {
                    console.error("Error executing listener ${listenerID}:", error)
                    deadKeys.push(listenerID)
                }
            }
            if (deadKeys.length > 0) {
                deadKeys.forEach { listenerID ->
                    listenerMap.delete(listenerID)
                }
                // Once every callback under the key has been dropped, the key itself is removed
                // from HybridListenerMap.
                if (listenerMap.size == 0) {
                    HybridListenerMap.delete(listenerKey)
                }
            }
        }
    }
    } catch(error: Throwable) {
        console.error("parse eventData error", eventData, data, error)
    }
}

fun addListener(options: HybridListenerOptions, listener: (eventData: String) -> Unit) {
    // Null params are serialized as "{}", which makes createStoreParams an empty string, the same
    // value the bridge handler uses for events without it.
    val paramsString = if(options.params != null) JSON.stringify(options.params) else "{}"
    val params = ParamsCovert.convertJsonToUTSJSONObject(paramsString)
    // 生成唯一的监听key
    val listenerKey = genListenerKey(options.store, options.name, options.roomID ?: "", params?.getString("createStoreParams") ?: "")
    val listenerID = options.listenerID ?: "default" // 使用提供的ID或default

    var listenerMap = HybridListenerMap.get(listenerKey)
    var needAddListener = false
    
    // needAddListener is true only for a key's first callback, so the bridge gets one addListener
    // per key however many listenerIDs share it.
    if(listenerMap == null) {
        listenerMap = Map<String, (eventData: String) -> Unit>()
        needAddListener = true
    }
    // Registering again with the same listenerID replaces the earlier callback instead of adding a
    // second one.
    listenerMap.set(listenerID, listener)
    HybridListenerMap.set(listenerKey, listenerMap)

    if (needAddListener) {
        // The bridge hears the key without listenerID, so whichever callback is removed last
        // removes the same bridge listener.
        hybridBridge.addListener(JSON.stringify(HybridListenerOptions(options.type, options.store, options.name, options.roomID, null, options.params)))
    }
}

/**
 * Rebuilds the key the same way addListener does, so the options must carry the same store, name,
 * roomID and createStoreParams that were used at registration.
 */
fun removeListener(options: HybridListenerOptions) {
    val paramsString = if(options.params != null) JSON.stringify(options.params) else "{}"
    val params = ParamsCovert.convertJsonToUTSJSONObject(paramsString)
    val listenerKey = genListenerKey(options.store, options.name, options.roomID ?: "", params?.getString("createStoreParams") ?: "")
    val listenerID = options.listenerID ?: "default"
    
    var listenerMap = HybridListenerMap.get(listenerKey)

    if(listenerMap != null) {
        listenerMap.delete(listenerID)

        // The bridge listener is removed only when the key's last callback leaves, which pairs
        // with the single bridge add in addListener; an unknown key or listenerID changes nothing.
        if (listenerMap.size == 0) {
            hybridBridge.removeListener(JSON.stringify(HybridListenerOptions(options.type, options.store, options.name, options.roomID, null, options.params)))
            HybridListenerMap.delete(listenerKey)
        }
    }
}


// method call

fun callAPI(options: HybridCallOptions, callback: (result: String) -> Unit) {
    // The options are serialized to JSON, and the bridge passes its string result to callback.
    hybridBridge.callAPI(JSON.stringify(options), callback)
}

@Suppress("UNCHECKED_CAST")
fun addListenerByJs(options: HybridListenerOptionsJSONObject, listener: UTSCallback) {
    // Copies the JSON-object options into a HybridListenerOptions and keeps listenerID, so
    // registration goes through addListener's key and ID handling.
    var optionsTmp = HybridListenerOptions(options.type, options.store, options.name, options.roomID, options.listenerID, options.params)
    // 复用已缓存的 fnJS，保证同一回调对应同一函数
    val fnJS = if (listener.fnJS is Function1<*, *>) listener.fnJS else run {
        val fn: (eventData: String) -> Unit = { event ->
            listener.invoke(event)
        }
        listener.fnJS = fn
        listener.fnJS
    }
    // Because the cached function is passed each time, re-adding the same UTSCallback under the
    // same listenerID stores the same function object.
    addListener(optionsTmp, fnJS as (eventData: String) -> Unit)
}
fun removeListenerByJs(options: HybridListenerOptionsJSONObject) {
    var optionsTmp = HybridListenerOptions(options.type, options.store, options.name, options.roomID, options.listenerID, options.params)
    // Removal matches by key and listenerID only, so no callback is needed here.
    removeListener(optionsTmp);
}
@Suppress("UNCHECKED_CAST")
fun callAPIByJs(options: HybridCallOptionsJSONObject, callback: UTSCallback) {
    var optionsTmp = HybridCallOptions(options.api, options.params)
    // The wrapper is created once per UTSCallback and stored in fnJS, the same caching used in
    // addListenerByJs.
    val fnJS = if (callback.fnJS is Function1<*, *>) callback.fnJS else run {
        val fn: (result: String) -> Unit = { result ->
            callback.invoke(result)
        }
        callback.fnJS = fn
        callback.fnJS
    }
    callAPI(optionsTmp, fnJS as (result: String) -> Unit)
}
