/*
 * Clears the AI transcriber store when the TRTC room is exited by emptying its message list and
 * dropping its three stored callbacks.
 */
package io.trtc.tuikit.atomicxcore.impl.ai;

import com.tencent.trtc.TRTCCloudListener;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class RoomExitListener extends TRTCCloudListener {
    public final AITranscriberStoreImpl store;

    public RoomExitListener(AITranscriberStoreImpl store) {
        this.store = store;
    }

    @Override
    public final void onExitRoom(int reason) {
        MutableStateFlow messages = this.store.messages;
        Object current;
        // Retry until no other writer has changed the flow between the read and the swap, so the
        // empty list always replaces the latest value.
        do {
            current = messages.getValue();
        } while (!messages.compareAndSet(current, CollectionsKt.emptyList()));
        this.store.updateCallback = null;
        this.store.startCallback = null;
        this.store.stopCallback = null;
    }
}
