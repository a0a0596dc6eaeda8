/*
 * Runnable that queues a pure-mode PiP restore event when run.
 */
package uts.sdk.modules.zasPipManager

class RestoreAction : java.lang.Runnable {
    override fun run() {
        pushPendingEvent("android:pure_pip_restore")
    }
}
