/*
 * launchCallJobs starts this only when the view's participant is not the local user.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

internal suspend fun CallParticipantView.refreshParticipantsLambda() = observeAllParticipants()
