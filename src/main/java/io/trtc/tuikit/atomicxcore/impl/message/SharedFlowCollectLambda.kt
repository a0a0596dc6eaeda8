/*
 * Suspends while collecting the store's messageEventFlowShared through a MessageEventCollector
 * bound to that store.
 */
package io.trtc.tuikit.atomicxcore.impl.message

internal class SharedFlowCollectLambda(private val store: MessageListStoreImpl) {

    suspend fun collectEvents() {
        store.messageEventFlowShared.collect(
            MessageEventCollector(store)
        )
    }
}
