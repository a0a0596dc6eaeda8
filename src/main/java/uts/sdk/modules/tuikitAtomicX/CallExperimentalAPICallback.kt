/*
 * Passes the JSON response text from an experimental room API call to onResponse, unparsed.
 */
package uts.sdk.modules.tuikitAtomicX

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class CallExperimentalAPICallback(private val options: CallExperimentalAPIOptions) : TUIRoomDefine.ExperimentalAPIResponseCallback {
	override fun onResponse(jsonData: String) {
		options.onResponse?.invoke(jsonData)
	}
}
