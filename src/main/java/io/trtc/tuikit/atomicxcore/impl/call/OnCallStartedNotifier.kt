/*
 * A function object that tells each CallListener it is applied to that a call started with the
 * held media type, passing an empty call id.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

internal class OnCallStartedNotifier(private val mediaType: CallMediaType) : (CallListener) -> Unit {

  override fun invoke(listener: CallListener) {
    listener.onCallStarted("", mediaType)
  }
}
