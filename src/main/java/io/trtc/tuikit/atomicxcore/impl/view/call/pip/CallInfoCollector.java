/*
 * Flow collector that ignores each emitted value and asks the held CallPipView to refresh its call
 * duration, then returns Unit.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CallInfoCollector implements FlowCollector {
   public final CallPipView pipView;

   public CallInfoCollector(CallPipView pipView) {
      this.pipView = pipView;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // The value is not read; each emission alone triggers the refresh.
      this.pipView.updateCallDuration();
      return Unit.INSTANCE;
   }
}
