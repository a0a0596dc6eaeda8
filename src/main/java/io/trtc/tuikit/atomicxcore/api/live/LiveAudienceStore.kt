/*
 * Declares the audience-management contract for one live room. It covers listener registration,
 * observable state, and asynchronous moderation actions that report back through optional
 * completion handlers. Instances come from a shared factory keyed by live ID.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

abstract class LiveAudienceStore {

    abstract fun addLiveAudienceListener(listener: LiveAudienceListener)
    abstract fun removeLiveAudienceListener(listener: LiveAudienceListener)

    /**
     * LiveAudienceState data response
     */
    abstract val liveAudienceState: LiveAudienceState

    abstract fun fetchAudienceList(completion: CompletionHandler?)

    abstract fun disableSendMessage(userID: String, isDisable: Boolean, completion: CompletionHandler?)

    abstract fun kickUserOutOfRoom(userID: String, completion: CompletionHandler?)

    abstract fun setAdministrator(userID: String, completion: CompletionHandler?)

    abstract fun revokeAdministrator(userID: String, completion: CompletionHandler?)

    companion object {
        // This is exposed as a static method for Java callers. The factory looks up the store by
        // liveID and requested type.
        @JvmStatic
        fun create(liveID: String): LiveAudienceStore = LiveStoreFactory.instance.getStore<LiveAudienceStore>(liveID)
    }
}
