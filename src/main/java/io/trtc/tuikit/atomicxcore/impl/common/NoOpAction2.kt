/*
 * A zero-argument function that does nothing, usable as a default.
 */
package io.trtc.tuikit.atomicxcore.impl.common

object NoOpAction2 : () -> Unit {
    override fun invoke() {
    }
}
