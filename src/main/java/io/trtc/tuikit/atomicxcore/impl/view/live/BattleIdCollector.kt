/*
 * Keeps roomState's battleId LiveData in step with the current BattleInfo flow.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.FlowCollector

internal class BattleIdCollector(
    private val outer: LiveStateSynchronizer
) : FlowCollector<io.trtc.tuikit.atomicxcore.api.live.BattleInfo?> {
    /**
     * A null BattleInfo clears battleId to null. Otherwise battleID is copied. Because this sets
     * value, it must run on the main thread.
     */
    override suspend fun emit(value: io.trtc.tuikit.atomicxcore.api.live.BattleInfo?) {
        (outer.roomState.battleState.battleId as MutableLiveData<String>).value = value?.battleID
    }
}
