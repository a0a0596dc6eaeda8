/*
 * Matches weak references whose get() returns null; WeakListenerList removes those in
 * cleanDeadReference.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference

internal object WeakRefClearedFilter : (WeakReference<*>) -> Boolean {
    override fun invoke(ref: WeakReference<*>): Boolean = ref.get() == null
}
