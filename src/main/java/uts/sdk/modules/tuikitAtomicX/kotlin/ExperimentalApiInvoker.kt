package uts.sdk.modules.tuikitAtomicX.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

/**
 * Hands a script's experimental API call (JSON text) to the room engine; the reply comes back
 * through the callback.
 */
object ExperimentalApiInvoker {
    fun callExperimentalAPI(jsonData: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback?) {
        // The JSON text goes unchanged to the shared engine instance.
        TUIRoomEngine.sharedInstance().callExperimentalAPI(jsonData, callback)
    }
}
