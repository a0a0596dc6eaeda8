/*
 * Relays one live room's battle state to a string callback: three state flows are collected on the
 * main thread, and each emitted value goes out as Gson JSON under its field name.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * <p>主播 PK</p>
 */
object BattleStoreObserver {
    private var bindDataJob: Job? = null
    private val gson: Gson = Gson()

    fun battleStoreChanged(liveID: String, callback: (key: String, value: String) -> Unit) {
        // Cancelling the previous job first leaves only the latest bound room reporting, and its
        // child collectors stop with it.
        bindDataJob?.cancel()
        bindDataJob =
            CoroutineScope(Dispatchers.Main).launch {
                // Each flow gets its own child coroutine because collect suspends until its flow
                // ends, so sequential collects could starve the later ones.
                launch {
                    BattleStore.create(liveID).battleState.currentBattleInfo.collect {
                        val json = gson.toJson(it)
                        callback("currentBattleInfo", json)
                    }
                }
                launch {
                    BattleStore.create(liveID).battleState.battleUsers.collect {
                        val json = gson.toJson(it)
                        callback("battleUsers", json)
                    }
                }
                launch {
                    BattleStore.create(liveID).battleState.battleScore.collect {
                        val json = gson.toJson(it)
                        callback("battleScore", json)
                    }
                }
            }
    }
}
