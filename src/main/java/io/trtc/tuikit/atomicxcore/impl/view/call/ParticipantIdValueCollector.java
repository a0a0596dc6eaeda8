/*
 * Collects a map from participant ids to volume levels and updates the view's volume icon with the
 * entry for its own participant.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ParticipantIdValueCollector implements FlowCollector {
    public final CallParticipantView viewModel;

    public ParticipantIdValueCollector(CallParticipantView viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Map volumeMap = (Map) value;
        // An absent id or a null value leaves the icon unchanged; for example, a map that holds
        // only other ids does nothing.
        Integer volume = (Integer)volumeMap.get(viewModel.participantInfo.getId());
        if (volume != null) {
            viewModel.updateVolumeIcon(volume.intValue());
        }
        return Unit.INSTANCE;
    }
}
