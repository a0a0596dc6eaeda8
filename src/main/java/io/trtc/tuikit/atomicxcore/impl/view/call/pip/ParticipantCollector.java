/*
 * Flow collector that ignores each emitted value and calls updateView on the held CallPipView,
 * returning Unit without suspending.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ParticipantCollector implements FlowCollector {
   public final CallPipView pipView;

   public ParticipantCollector(CallPipView pipView) {
      this.pipView = pipView;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // The emitted value is not read; each emission alone triggers the redraw.
      this.pipView.updateView();
      return Unit.INSTANCE;
   }
}
