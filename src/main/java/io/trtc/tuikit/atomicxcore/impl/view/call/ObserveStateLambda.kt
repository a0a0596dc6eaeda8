/*
 * launchCallJobs starts this network-quality observation for every participant view.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

internal suspend fun CallParticipantView.observeStateLambda() = observeNetworkQualities()
