/*
 * Suspends while passing mark change events to a RefreshStopCollector for the store.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

internal suspend fun collectConversationEvents(store: ConversationListStoreImpl) {
    ConversationMarkManager.changeEventsFlow.collect(RefreshStopCollector(store))
}
