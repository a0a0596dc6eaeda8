/*
 * Shared no-argument callable that does nothing, used as a default callback.
 */
package io.trtc.tuikit.atomicxcore.impl.common

internal object NoOpAction : () -> Unit { override fun invoke() {} }
