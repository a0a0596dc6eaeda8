/*
 * Matches weak references whose referent equals expected by equals(), not identity;
 * WeakListenerList.removeListener uses it.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference

internal class WeakRefEqualsPredicate(private val expected: Any) : (WeakReference<*>) -> Boolean {
    override fun invoke(ref: WeakReference<*>): Boolean = ref.get() == expected
}
