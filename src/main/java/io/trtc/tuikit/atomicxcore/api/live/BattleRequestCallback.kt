/*
 * Returns a battle request result: battle info and an int map on success, or an error code and
 * text.
 */
package io.trtc.tuikit.atomicxcore.api.live

interface BattleRequestCallback {
    fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>)
    fun onError(code: Int, desc: String)
}
