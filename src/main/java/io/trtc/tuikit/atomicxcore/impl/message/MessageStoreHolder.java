/*
 * Carries a reference to a MessageListStoreImpl under the CommonMarker type and adds no behavior
 * of its own.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import io.trtc.tuikit.atomicxcore.impl.common.CommonMarker;

public final class MessageStoreHolder implements CommonMarker {
    public final MessageListStoreImpl store;

    public MessageStoreHolder(MessageListStoreImpl store) {
        this.store = store;
    }

}
