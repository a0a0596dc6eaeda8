/*
 * Passes room metadata from the engine to the handler, logging each outcome without changing store
 * state.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler

class QueryMetadataCallback(
    private val store: LiveListStoreImpl,
    private val handler: MetaDataCompletionHandler?
) : TUIRoomDefine.GetRoomMetadataCallback {
    override fun onSuccess(metadata: HashMap<String, String>?) {
        store.logger.info("queryMetaData onSuccess,metadata:$metadata")
        // A null map from the engine becomes an empty HashMap, so the handler never receives null.
        handler?.onSuccess(metadata ?: hashMapOf())
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("queryMetaData onError: $error, $message")
        handler?.onFailure(error.value, message)
    }
}
