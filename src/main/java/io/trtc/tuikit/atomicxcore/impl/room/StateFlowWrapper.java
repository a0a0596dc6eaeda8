/*
 * Presents a mutable state flow as a plain Flow. The caller's collector is wrapped in a
 * ScreenShareFirstCollector before the upstream is collected.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowWrapper implements Flow<Object> {
    public final MutableStateFlow<Object> upstream;

    public StateFlowWrapper(MutableStateFlow<Object> upstream2) {
        this.upstream = upstream2;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector<? super Object> collector, Continuation<? super Unit> $completion) {
        Object collect = this.upstream.collect(new ScreenShareFirstCollector(collector), $completion);
        // The suspension marker has to reach the caller unchanged, or the suspended collection
        // would never resume; a completed collection yields Unit.
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
