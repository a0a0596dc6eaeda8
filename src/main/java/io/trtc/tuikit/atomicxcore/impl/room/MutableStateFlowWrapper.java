/*
 * Presents a mutable state flow as a plain Flow. Collecting it collects the upstream through a
 * CameraOnFilterCollector that wraps the caller's collector.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class MutableStateFlowWrapper implements Flow<Object> {
    public final MutableStateFlow<Object> upstream;

    public MutableStateFlowWrapper(MutableStateFlow<Object> upstream2) {
        this.upstream = upstream2;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector<? super Object> collector, Continuation<? super Unit> $completion) {
        Object collect = this.upstream.collect(new CameraOnFilterCollector(collector), $completion);
        // A suspended upstream returns the COROUTINE_SUSPENDED marker, which is handed back so the
        // coroutine can resume later. Any other result means collection has finished, so Unit is
        // returned.
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
