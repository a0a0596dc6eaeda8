/*
 * Abstract contract for linking this live room's host with hosts of other rooms: listing
 * candidates, requesting, cancelling, accepting, rejecting or exiting a connection, and muting a
 * remote host's audio. Results come back through optional completion handlers and events through
 * registered listeners.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider

abstract class CoHostStore {

    companion object {
        @JvmStatic
        fun create(liveID: String): CoHostStore {
            // Resolves the implementation by store type and live ID through the shared provider
            // instead of a constructor.
            return LiveStoreProvider.getLiveStore().getStore<CoHostStore>(liveID)
        }
    }

    abstract val coHostState: CoHostState

    /**
     * The cursor is passed through as a paging position for the candidate list.
     */
    abstract fun getCoHostCandidates(cursor: String, completion: CompletionHandler?)

    abstract fun requestHostConnection(
        targetHostLiveID: String?,
        layoutTemplate: CoHostLayoutTemplate,
        timeout: Int,
        extraInfo: String?,
        completion: CompletionHandler?
    )

    abstract fun cancelHostConnection(toHostLiveID: String?, completion: CompletionHandler?)

    abstract fun acceptHostConnection(fromHostLiveID: String?, completion: CompletionHandler?)

    abstract fun rejectHostConnection(fromHostLiveID: String?, completion: CompletionHandler?)

    abstract fun exitHostConnection(completion: CompletionHandler?)

    abstract fun muteRemoteHostAudio(liveID: String, isMuted: Boolean, completion: CompletionHandler?)

    abstract fun addCoHostListener(listener: CoHostListener?)

    abstract fun removeCoHostListener(listener: CoHostListener?)
}
