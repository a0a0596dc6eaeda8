/*
 * Collects microphone status changes for a participant view, recording whether the microphone is
 * on and then redrawing its volume icon.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class MicrophoneStatusCollector implements FlowCollector {
    public final CallParticipantView viewModel;

    public MicrophoneStatusCollector(CallParticipantView viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        DeviceStatus status = (DeviceStatus) value;
        viewModel.participantInfo.setMicrophoneOpened(status == DeviceStatus.ON);
        // After every status change the icon is redrawn at volume 0, whatever level was shown
        // before.
        viewModel.updateVolumeIcon(0);
        return Unit.INSTANCE;
    }
}
