/*
 * Flow collector that, on every emission, ignores the value and calls updateView on the held
 * CallPipView, then returns Unit.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class MapCollector implements FlowCollector {
   public final CallPipView pipView;

   public MapCollector(CallPipView pipView) {
      this.pipView = pipView;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // Any emission, even a repeated value, triggers a full updateView call.
      this.pipView.updateView();
      return Unit.INSTANCE;
   }
}
