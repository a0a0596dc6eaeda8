/*
 * Shared three-argument callable that ignores an error's code, message and data.
 */
package io.trtc.tuikit.atomicxcore.impl.common

internal object NoOpErrorHandler : (Int, String, String) -> Unit {
    override fun invoke(code: Int, message: String, data: String) {}
}
