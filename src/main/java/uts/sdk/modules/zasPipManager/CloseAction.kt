/*
 * Runnable that, when run, queues a pure PiP close event through pushPendingEvent.
 */
package uts.sdk.modules.zasPipManager

open class CloseAction : Runnable {
	override fun run() {
        pushPendingEvent("android:pure_pip_close")
    }
}
