package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Thread-safe collection of weak listener references for easy registration and iteration.
 * Listeners are stored as WeakReferences and automatically filtered when garbage collected.
 */
class WeakListenerList<T : Any> {

    /**
     * Copy-on-write lets iteration run while listeners are added or removed, and each write copies
     * the array.
     */
    val listeners = CopyOnWriteArrayList<WeakReference<T>>()

    fun addListener(listener: T?) {
        if (listener == null) return
        // Skips a listener that is already registered by equals(), so duplicates are never stored.
        if (listeners.none { it.get() == listener }) {
            listeners.add(WeakReference(listener))
        }
    }

    fun add(listener: T?) = addListener(listener)

    fun removeListener(listener: T?) {
        if (listener == null) return
        listeners.removeAll(WeakRefEqualsPredicate(listener))
    }

    fun clear() = listeners.clear()

    fun cleanDeadReference() {
        listeners.removeAll(WeakRefClearedFilter)
    }

    /**
     * Iterates over all alive listeners, automatically removing garbage collected references.
     */
    fun forEachListener(action: T.() -> Unit) {
        // Purges cleared references first, and the get() below still guards against collection
        // during the loop.
        cleanDeadReference()
        listeners.forEach { weakRef ->
            weakRef.get()?.let { action(it) }
        }
    }

    fun notify(action: T.() -> Unit) = forEachListener(action)

    fun notifyListeners(action: (T) -> Unit) = forEachListener(action)
}
