/*
 * Collects updated participant info and copies status, remark and name into the view's own info
 * object, then refreshes the view's state.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ParticipantInfoCollector implements FlowCollector {
    public final CallParticipantView viewModel;

    public ParticipantInfoCollector(CallParticipantView viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        CallParticipantInfo info = (CallParticipantInfo) value;
        // Only these three fields are copied. The camera and microphone flags in the local info
        // keep the values the other collectors set.
        viewModel.participantInfo.setStatus(info.getStatus());
        viewModel.participantInfo.setRemark(info.getRemark());
        viewModel.participantInfo.setName(info.getName());
        // The refresh runs after all three setters, so the view is rebuilt once with consistent
        // values.
        viewModel.refreshParticipantState();
        return Unit.INSTANCE;
    }
}
