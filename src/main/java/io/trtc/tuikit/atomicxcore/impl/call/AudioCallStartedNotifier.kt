/*
 * A function object that, applied to a CallListener, reports the held callId as an audio call that
 * has started.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

internal class AudioCallStartedNotifier(private val callId: String) : (CallListener) -> Unit {

  override fun invoke(listener: CallListener) {
    listener.onCallStarted(callId, CallMediaType.Audio)
  }
}
