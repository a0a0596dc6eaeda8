/*
 * Flow collector that copies each Boolean into the synchronizer's mirror-enabled LiveData, cast
 * from its read-only type.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.FlowCollector

class MirrorStateCollector(
    private val viewModel: LiveStateSynchronizer,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        (viewModel.roomState.mediaState.isMirrorEnabled as MutableLiveData<Boolean>).setValue(value)
    }
}
