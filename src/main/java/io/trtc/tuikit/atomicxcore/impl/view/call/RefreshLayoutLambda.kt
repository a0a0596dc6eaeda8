/*
 * launchCallJobs starts this speaker-volume observation for every participant view.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

internal suspend fun CallParticipantView.refreshLayoutLambda() = observeSpeakerVolumes()
