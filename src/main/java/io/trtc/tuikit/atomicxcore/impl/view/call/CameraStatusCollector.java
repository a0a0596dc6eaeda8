/*
 * Collects camera status changes for a participant view. It stores whether the camera is on in the
 * view's participant info and then refreshes the view's participant state.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CameraStatusCollector implements FlowCollector {
    public final CallParticipantView viewModel;

    public CameraStatusCollector(CallParticipantView viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        DeviceStatus status = (DeviceStatus) value;
        // Only ON counts as open; any other status, including null, marks the camera closed.
        viewModel.participantInfo.setCameraOpened(status == DeviceStatus.ON);
        viewModel.refreshParticipantState();
        return Unit.INSTANCE;
    }
}
