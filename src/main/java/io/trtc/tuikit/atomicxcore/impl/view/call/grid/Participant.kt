package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView

/**
 * One tile of the grid. Two entries are the same participant when their ids match, whatever their
 * views: CallGridView tests membership with a fresh entry that has no view yet.
 */
class Participant {
    var id: String = ""
    var view: CallParticipantView? = null

    /**
     * Only the id counts, so a view-less entry matches the one holding the view in a list or set.
     */
    override fun equals(other: Any?) = other is Participant && other.id == id

    override fun hashCode() = id.hashCode()
}
