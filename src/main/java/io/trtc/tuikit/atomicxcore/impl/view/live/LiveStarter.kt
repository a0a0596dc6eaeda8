/*
 * Starts or joins a live room through the deprecated core view, and routes experimental JSON API
 * calls. Both room paths follow the same steps. They store the room ID, initialize the core store
 * for it and notify the callback handler. Then they call the per-room live list store and wrap the
 * caller's callback.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import android.util.Log
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.toLiveInfo
import org.json.JSONException
import org.json.JSONObject

internal fun LiveCoreViewDeprecated.startLive(liveInfo: TUILiveListManager.LiveInfo, callback: TUILiveListManager.LiveInfoCallback?) {
        liveID = liveInfo.roomId
        coreStateProvider.initializeCoreStore(liveID)
        val liveListStoreImpl = LiveStoreProvider.getLiveStore().getStore<LiveListStore>(liveID)
        callbackHandler.onLiveIdChanged(liveID)
        liveListStoreImpl.createLive(
            toLiveInfo(liveInfo),
            LiveInfoCallbackAdapter(this, callback)
        )
    }

internal fun LiveCoreViewDeprecated.joinLive(roomId: String, callback: TUILiveListManager.LiveInfoCallback?) {
        liveID = roomId
        coreStateProvider.initializeCoreStore(liveID)
        val liveListStoreImpl = LiveStoreProvider.getLiveStore().getStore<LiveListStore>(liveID)
        callbackHandler.onLiveIdChanged(liveID)
        liveListStoreImpl.joinLive(
            roomId, LiveInfoCallbackHandler(this, callback)
        )
    }

/**
 * setCoHostTemplateId and component are handled locally and return early. Any other api value, and
 * JSON that fails to parse, reaches the room engine unchanged.
 */
internal fun handleExperimentalApi(jsonStr: String) {
        try {
            val jsonObject = JSONObject(jsonStr)
            val api = jsonObject.getString("api")
            if ("setCoHostTemplateId" == api) {
                val params = jsonObject.getJSONObject("params")
                val templateId = params.getInt("templateId")
                LiveCoreViewDeprecated.setCoHostTemplateId(templateId)
                return
            } else if ("component" == api) {
                // Unlike templateId, the component number is read from the top level rather than
                // from params.
                val componentId = jsonObject.getInt("component")
                LiveListStoreImpl.componentId = componentId
                return
            }
        } catch (e: JSONException) {
            // The exception is only logged, so control falls through to the engine call below.
            Log.e("LiveCoreView-v1", "API callExperimentalAPI exception:" + e.localizedMessage)
        }
        // Anything not handled locally is passed on to the room engine
        TUIRoomEngine.sharedInstance().callExperimentalAPI(jsonStr, null)
    }
