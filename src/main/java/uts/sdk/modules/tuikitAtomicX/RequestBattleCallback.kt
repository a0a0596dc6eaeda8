/*
 * Converts a battle request's outcome for the caller: success serializes the battle info and the
 * String-to-Int result map to JSON with Gson, and errors go to fail with a UTS-number code.
 */
package uts.sdk.modules.tuikitAtomicX

import com.google.gson.Gson
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback

/**
 * Battle request callback implementation
 * Handles battle request results and errors
 */
internal class RequestBattleCallback(private val options: RequestBattleOptions) : BattleRequestCallback {
	override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
		// The same JSON strings are logged and passed to success, so the console shows exactly
		// what the caller receives.
		val battleInfoJson = Gson().toJson(battleInfo)
		val resultMapJson = Gson().toJson(resultMap)
		console.log("${BATTLE_TAG} requestBattle success, battleInfo: ${battleInfoJson}, resultMap: ${resultMapJson}")
		options.success?.invoke(battleInfoJson, resultMapJson)
	}
	override fun onError(code: Int, desc: String) {
		console.error("${BATTLE_TAG} requestBattle failed, errorCode: ${JSON.stringify(code)}, errorMsg: ${JSON.stringify(desc)}")
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
