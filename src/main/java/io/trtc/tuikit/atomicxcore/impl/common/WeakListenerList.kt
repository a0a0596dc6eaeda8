package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Thread-safe collection of weak listener references for easy registration and iteration.
 * Listeners are stored as WeakReferences and automatically filtered when garbage collected.
 */
internal class WeakListenerList {

    /**
     * Copy-on-write lets iteration run while listeners are added or removed, and each write copies
     * the array.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<Any>>()

    fun addListener(listener: Any?) {
        if (listener == null) return
        // Skips a listener that is already registered by equals(), so duplicates are never stored.
        if (listeners.none { it.get() == listener }) {
            listeners.add(WeakReference(listener))
        }
    }

    fun removeListener(listener: Any?) {
        if (listener == null) return
        listeners.removeAll(WeakRefEqualsPredicate(listener))
    }

    /**
     * Iterates over all alive listeners, automatically removing garbage collected references.
     */
    fun forEachListener(action: (Any) -> Unit) {
        // Purges cleared references first, and the get() below still guards against collection
        // during the loop.
        listeners.removeAll(WeakRefClearedFilter)
        listeners.forEach { weakRef ->
            weakRef.get()?.let { action(it) }
        }
    }
}
