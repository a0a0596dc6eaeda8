/*
 * Keeps one or two CallParticipantView tiles in two containers in step with CallStore. Attaching
 * draws once from the current state, then redraws on every change of the active call or of this
 * user's info; detaching stops that and empties both places. updateView decides which user goes
 * large and which small. showParticipants moves the tiles, reusing a tile already shown for the
 * same user, so a swap only moves views. The avatar map is kept so that tiles made later get it as
 * well.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.float_

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * The one-to-one call layout. While this user's status is Waiting, one participant fills the view:
 * this user on a video call, the peer on an audio call. Once Accepted the peer fills the view and
 * this user floats in a small tile at the top right; tapping the small tile swaps the two. With no
 * call (None) it shows nothing.
 */
@SuppressLint("ViewConstructor")
class CallFloatView(context: Context) : ConstraintLayout(context) {
    private val logger = LogFactory.createLogger(
        "CallFloatView",
        "file",
        "AtomicXCore-Call",
        "CallFloatView"
    )

    private val appContext: Context = context.applicationContext
    private val largeContainer: FrameLayout
    private val smallContainer: FrameLayout
    private var largeView: CallParticipantView? = null
    private var smallView: CallParticipantView? = null
    private var observeJob: Job? = null
    /** Set by a tap on the small tile: this user is shown large and the peer small. */
    private var swapped = false

    /**
     * The last map given to setParticipantsAvatar; createTile hands it to every new tile, since
     * tiles are only made when a user is shown.
     */
    private var participantAvatars: Map<String, String> = emptyMap()

    init {
        setBackgroundColor(Color.TRANSPARENT)
        largeContainer = FrameLayout(appContext).apply {
            this@CallFloatView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Added after the large container, so it is drawn over it: 110x196 dp, pinned to the top
        // end with 64 dp and 16 dp margins, and hidden until a small tile exists.
        smallContainer = FrameLayout(appContext).apply {
            visibility = GONE
            val lp = LayoutParams(dpToPx(110f), dpToPx(196f)).apply {
                topMargin = dpToPx(64f)
                marginEnd = dpToPx(16f)
                topToTop = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            this@CallFloatView.addView(this, lp)
        }
    }

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        participantAvatars = avatars
        largeView?.setParticipantsAvatar(avatars)
        smallView?.setParticipantsAvatar(avatars)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Draws from the current values at once. Later calls with unchanged ids cost little,
        // because showParticipants returns early.
        updateView()
        // A fresh scope on each attach, whose job is cancelled on detach. Inside supervisorScope,
        // a failure in one collector does not cancel the other.
        observeJob = CoroutineScope(Dispatchers.Main).launch {
            supervisorScope {
                launch { CallStore.shared.observerState.activeCall.collect { updateView() } }
                launch { CallStore.shared.observerState.selfInfo.collect { updateView() } }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        observeJob?.cancel()
        // Drops both tiles; the next attach builds them again through updateView. swapped is not
        // reset here.
        showParticipants("", "")
    }

    private fun updateView() {
        val selfInfo = CallStore.shared.observerState.selfInfo.value
        val callInfo = CallStore.shared.observerState.activeCall.value
        logger.info("updateView self status=${selfInfo.status}")
        // No call, or no invitee to pair with, clears both places; this check also keeps
        // inviteeIds.first() below from failing on an empty list.
        if (selfInfo.status == CallParticipantStatus.None || callInfo.inviteeIds.isEmpty()) {
            showParticipants("", "")
            return
        }
        // Only the first invitee counts. With inviter "alice" and invitees ["bob"], self "bob"
        // gives peer "alice" and self "alice" gives peer "bob".
        val peerId = if (selfInfo.id == callInfo.inviteeIds.first()) callInfo.inviterId else callInfo.inviteeIds.first()
        when (selfInfo.status) {
            CallParticipantStatus.Waiting -> {
                // Cleared so that each accepted call starts with the peer large.
                swapped = false
                showParticipants(if (callInfo.mediaType == CallMediaType.Video) selfInfo.id else peerId, "")
            }
            // Unswapped, the peer is large and this user small; a tap on the small tile flips
            // this. Statuses other than Waiting and Accept leave the layout as it is.
            CallParticipantStatus.Accept ->
                if (swapped) showParticipants(selfInfo.id, peerId) else showParticipants(peerId, selfInfo.id)
            else -> Unit
        }
    }

    /** Puts the tiles of these users in the large and the small place ("" leaves a place empty). */
    private fun showParticipants(largeId: String, smallId: String) {
        // A missing tile counts as "", so an empty place matches an empty id.
        if (largeView?.participantId.orEmpty() == largeId && smallView?.participantId.orEmpty() == smallId) return
        logger.info("show participants, large=$largeId small=$smallId")
        // Keyed by user id, so a tile already shown is reused in either place. A tile whose user
        // is no longer shown is dropped along with this map.
        val tiles = listOfNotNull(largeView, smallView).associateBy { it.participantId }
        // Both containers are emptied first because a view can have only one parent, and a reused
        // tile may move to the other container.
        largeContainer.removeAllViews()
        smallContainer.removeAllViews()
        largeView = if (largeId.isEmpty()) null else tiles[largeId] ?: createTile(largeId)
        smallView = if (smallId.isEmpty()) null else tiles[smallId] ?: createTile(smallId)
        largeView?.let {
            // Removes the swap click a tile may still carry from the small place.
            it.setOnClickListener(null)
            it.isClickable = false
            it.setAvatarSize(dpToPx(80f), dpToPx(80f), dpToPx(12f).toFloat())
            largeContainer.addView(it, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        smallView?.let {
            // Flips the swap and recomputes; the flip only shows while the status is Accept.
            it.setOnClickListener {
                swapped = !swapped
                updateView()
            }
            it.setAvatarSize(dpToPx(40f), dpToPx(40f), dpToPx(8f).toFloat())
            smallContainer.addView(it, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        smallContainer.visibility = if (smallView == null) GONE else VISIBLE
    }

    private fun createTile(userId: String): CallParticipantView {
        val tile = CallParticipantView(appContext, userId)
        tile.setParticipantsAvatar(participantAvatars)
        return tile
    }

    /**
     * Rounds to the nearest pixel: 110 dp at density 2.75 is 302.5, plus 0.5 is 303.0, so 303 px.
     */
    private fun dpToPx(dp: Float): Int = (dp * appContext.resources.displayMetrics.density + 0.5f).toInt()
}
