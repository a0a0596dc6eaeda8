// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSBridge (native objects handed to scripts by handle).
package io.dcloud.uts

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the native objects a plug-in hands to scripts. A script holds the handle and calls the
 * object's `...ByJs` methods through the runtime, which finds the object by that handle.
 */
object UTSBridge {
    private val instances = ConcurrentHashMap<Int, Any>()
    private val lastHandle = AtomicInteger()

    /** Keeps instance; gives its handle (never 0). */
    fun registerJavaScriptClassInstance(instance: Any): Int {
        val handle = lastHandle.incrementAndGet()
        instances[handle] = instance
        return handle
    }

    /** Runtime side: the object registered under handle, or null. */
    fun getJavaScriptClassInstance(handle: Int): Any? = instances[handle]
}
