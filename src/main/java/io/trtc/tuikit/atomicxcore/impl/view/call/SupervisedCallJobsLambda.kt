/*
 * The supervisor scope keeps one failing job from cancelling the others.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import kotlinx.coroutines.supervisorScope

internal suspend fun CallParticipantView.supervisedCallJobs() =
    supervisorScope { launchCallJobs(this@supervisedCallJobs) }
