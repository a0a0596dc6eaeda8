// Stand-in for the hybrid-app runtime's io.dcloud.uts.Date and setTimeout (script time and timers).
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

class Date {
    companion object {
        /** Milliseconds since the epoch. */
        fun now(): Number = System.currentTimeMillis()
    }
}

private val timerIds = AtomicInteger()

/** Runs callback once on the main looper after timeout ms; gives the timer's id. */
fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    Handler(Looper.getMainLooper()).postDelayed({ callback() }, timeout.toLong())
    return timerIds.incrementAndGet()
}
