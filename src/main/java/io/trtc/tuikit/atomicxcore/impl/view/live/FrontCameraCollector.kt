/*
 * Flow collector that copies each Boolean it receives into the synchronizer's front-camera
 * LiveData.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.FlowCollector

class FrontCameraCollector(
    private val viewModel: LiveStateSynchronizer,
) : FlowCollector<Boolean> {

    /**
     * The exposed LiveData is cast to MutableLiveData; setValue must run on the main thread.
     */
    override suspend fun emit(value: Boolean) {
        (viewModel.roomState.mediaState.isFrontCamera as MutableLiveData<Boolean>).setValue(value)
    }
}
