/*
 * Shows the participants of the active call as a scrollable grid and keeps one CallParticipantView
 * per participant id in step with the call. On attach, the grid is seeded from the active call's
 * inviter and invitees. It then collects the store's participant state on the main thread through
 * a ParticipantIdCollector bound to this view, and syncParticipants adds and removes views to
 * match a given id set. Participant order in the set doubles as the grid index of the enlarged
 * view, while largeParticipantId remembers who is enlarged so the index can be recomputed when
 * others leave. Avatar, icon and animation settings are cached so later participants get them too.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.content.Context
import android.graphics.Color
import android.transition.TransitionManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.CallInfoProvider
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CallGridView(context: Context) : ConstraintLayout(context) {
    private val logger: TuikitLogger = LogFactory.createLogger(
        "CallGridView",
        "file",
        "AtomicXCore-Call",
        "CallGridView"
    )

    private val appContext: Context = context.applicationContext
    private val gridView: ParticipantGridContainer
    /**
     * A copy-on-write set iterates in insertion order, so indexOf and indexOfFirst give the same
     * position as the view's child order in gridView. Iteration runs over a snapshot, so loops
     * here tolerate adds and removes.
     */
    private val participants = CopyOnWriteArraySet<Participant>()
    /**
     * An empty string means nobody is enlarged. The id is kept apart from the grid index because
     * indexes shift when earlier participants are removed.
     */
    private var largeParticipantId: String = ""
    private var participantAvatars: Map<String, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var waitingAnimationPath: String = ""
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private var refreshJob: Job? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)

        val backgroundView = ImageView(appContext)
        backgroundView.scaleType = ImageView.ScaleType.CENTER_CROP
        backgroundView.visibility = View.VISIBLE
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val gridViewContainer = FrameLayout(appContext)
        // A height of 0 with top and bottom constraints fills the space between the parent edges,
        // less the top margin.
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, 0)
        // Converts 8dp to pixels, rounded to nearest. For example, density 2.75 gives 22.0 + 0.5,
        // which truncates to 22.
        lp.topMargin = (appContext.resources.displayMetrics.density * 8 + .5f).toInt()
        lp.topToTop = LayoutParams.PARENT_ID
        lp.bottomToBottom = LayoutParams.PARENT_ID
        lp.startToStart = LayoutParams.PARENT_ID
        lp.endToEnd = LayoutParams.PARENT_ID
        lp.verticalWeight = 1.0f
        addView(gridViewContainer, lp)

        val scrollView = ScrollView(appContext)
        gridViewContainer.addView(scrollView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        gridView = ParticipantGridContainer(appContext)
        // WRAP_CONTENT height lets the grid grow taller than the screen so the ScrollView can
        // scroll it.
        scrollView.addView(gridView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // -99 means no participant is shown enlarged; selecting the current index again toggles it off
    private fun setLargeViewIndex(largeViewIndex: Int) {
        gridView.showLargeViewIndex =
            if (largeViewIndex == gridView.showLargeViewIndex) -99
            else largeViewIndex

        // The name label follows largeParticipantId, not the index. Only the enlarged participant
        // shows a name and every other label is hidden.
        participants.forEach { participant ->
            val hasNameStatus = participant.id == largeParticipantId
            participant.view?.textUserName?.visibility = if (hasNameStatus) View.VISIBLE else View.GONE
        }

        gridView.requestLayout()
    }

    private fun onParticipantClicked(participant: Participant, view: View) {
        // Posting runs the switch on a later main-loop pass, after the current click dispatch has
        // returned.
        post { switchLargeView(participant) }
    }

    private fun switchLargeView(participant: Participant) {
        val index = participants.indexOf(participant)
        // Clicking the participant already at the enlarged index clears the selection. For
        // example, with [A, B, C] and index 1 enlarged, clicking B gives an empty id, then
        // newIndex -99, which un-enlarges B. Clicking C instead gives index 2.
        largeParticipantId = if (index == gridView.showLargeViewIndex) "" else participant.id
        var newIndex = participants.indexOfFirst {
            it.id == largeParticipantId
        }
        if (newIndex < 0) {
            newIndex = -99
        }
        // Animates the layout change that setLargeViewIndex triggers through requestLayout.
        TransitionManager.beginDelayedTransition(gridView)
        setLargeViewIndex(newIndex)
    }

    private fun handleTouch(gestureDetector: GestureDetector, view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    fun bindListeners(participant: Participant) {
        participant.view?.setOnClickListener { v ->
            onParticipantClicked(participant, v)
        }
        // Each view gets its own detector, because a GestureDetector keeps state across the touch
        // stream and sharing one would mix events from different views.
        val gestureDetector = GestureDetector(appContext, ParticipantGestureListener(participant))
        participant.view?.setOnTouchListener { v, event ->
            handleTouch(gestureDetector, v, event)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The inviter comes first, then the invitees in their given order. The linked set drops an
        // inviter who is also listed as an invitee, and this order becomes the initial grid order.
        val allParticipantIds = linkedSetOf(
            (CallInfoProvider.getActiveCall(CallStore.Companion) as CallInfo).inviterId
        ).apply {
            addAll((CallInfoProvider.getActiveCall(CallStore.Companion) as CallInfo).inviteeIds)
        }
        for (id in allParticipantIds) {
            addParticipant(id)
        }
        // Follows the call's participants on the main thread, so views are added and removed on
        // the UI thread as users are invited, answer or leave.
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            CallStore.shared.observerState.allParticipants.collect(ParticipantIdCollector(this@CallGridView))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops following the participants so nothing touches the views after detach.
        refreshJob?.cancel()
        // Grid children are removed and each view's listeners and children are cleared before the
        // set is emptied, so a later attach rebuilds everything from scratch.
        gridView.removeAllViews()
        participants.forEach { participant ->
            participant.view?.setOnClickListener(null)
            participant.view?.removeAllViews()
        }
        participants.clear()
    }

    fun syncParticipants(allParticipantIds: Set<String>) {
        // Computes the difference between the current ids and the wanted ids. For example, with
        // existing {A, B} and wanted {B, C}, toAdd is [C] and toRemove is [A]. Additions run
        // first, so new views are appended after existing ones.
        val existIds = participants.map { it.id }.toSet()
        val toAdd = allParticipantIds.filter { it !in existIds }
        val toRemove = existIds.filter { it !in allParticipantIds }
        for (id in toAdd) {
            addParticipant(id)
        }
        for (id in toRemove) {
            val itemToRemove = participants.find { it.id == id }
            if (itemToRemove != null) {
                itemToRemove.view?.setOnClickListener(null)
                itemToRemove.view?.removeAllViews()
                itemToRemove.view?.let { v ->
                    val parent = v.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(v)
                    }
                }
                gridView.removeView(itemToRemove.view)
                participants.remove(itemToRemove)
                // If the removed participant was the enlarged one, the selection is cleared with a
                // transition over the whole view.
                if (largeParticipantId == itemToRemove.id) {
                    TransitionManager.beginDelayedTransition(this)
                    largeParticipantId = ""
                    setLargeViewIndex(-99)
                } else if (largeParticipantId.isNotEmpty()) {
                    val newIndex = participants.indexOfFirst { it.id == largeParticipantId }
                    if (newIndex >= 0 && newIndex != gridView.showLargeViewIndex) {
                        setLargeViewIndex(newIndex)
                    }
                }
                logger.log(0, "remove participant=$id")
            }
        }
    }

    /**
     * These setters cache the value and push it to existing views; addParticipant applies the
     * cached values to views created later.
     */
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        this.networkQualityIcons = icons
        for (participant in participants) {
            participant.view?.setNetworkQualityIcons(icons)
        }
    }

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.participantAvatars = avatars
        for (participant in participants) {
            participant.view?.setParticipantsAvatar(avatars)
        }
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        this.volumeLevelIcons = icons
        for (participant in participants) {
            participant.view?.setVolumeLevelIcons(icons)
        }
    }

    fun setWaitingAnimation(path: String) {
        this.waitingAnimationPath = path
        participants.forEach { participant ->
            participant.view?.setWaitingAnimation(path)
        }
    }

    fun addParticipant(id: String) {
        // The lookup builds a Participant that carries only the id. Whether it matches an existing
        // entry depends on Participant's equality.
        val dummy = Participant().apply { this.id = id }
        if (participants.contains(dummy)) return

        dummy.apply {
            if (view == null) {
                view = CallParticipantView(appContext, id)
            }
            view?.setAvatarSize(-1, -1, 0f)
            view?.setParticipantsAvatar(participantAvatars)
            view?.setVolumeLevelIcons(volumeLevelIcons)
            view?.setNetworkQualityIcons(networkQualityIcons)
            view?.setWaitingAnimation(waitingAnimationPath)
            // A child that already has a parent cannot be passed to ViewGroup.addView, so the view
            // is detached from any previous parent first.
            view?.let { v ->
                val parent = v.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(v)
                }
            }
        }

        // The participant is added to the set before its view joins the grid, keeping set position
        // and child position aligned.
        participants.add(dummy)

        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        gridView.addView(dummy.view, lp)
        bindListeners(dummy)
        logger.log(0, "add new participant=$id")
    }
}
