/*
 * Checks that WeakListenerList keeps the same listener only once and drops a listener whose
 * referent was garbage-collected, so notify reaches only the live one.
 */
package io.trtc.tuikit.atomicxcore.common

import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import org.junit.Assert.assertEquals
import org.junit.Test

class WeakListenerListTest {
    @Test
    fun collectedListenersAreDroppedAndDuplicatesKeptOnce() {
        val list = WeakListenerList<StringBuilder>()
        val kept = StringBuilder()
        list.addListener(kept)
        list.addListener(kept)
        // Adding through a separate method leaves no local reference to the second builder, so it
        // can be collected.
        addCollectable(list)
        var tries = 0
        // Requests GC up to 50 times, 10 ms apart, until only one weak reference is still live.
        while (list.listeners.count { it.get() != null } > 1 && tries++ < 50) {
            System.gc()
            Thread.sleep(10)
        }
        var calls = 0
        list.notify { append("x"); calls++ }
        assertEquals(1, calls)
        assertEquals("x", kept.toString())
        assertEquals(1, list.listeners.size)
    }

    private fun addCollectable(list: WeakListenerList<StringBuilder>) {
        list.addListener(StringBuilder("gone"))
    }
}
