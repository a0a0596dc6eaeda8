/*
 * Logout success handler that only logs. No state is changed.
 */
package io.trtc.tuikit.atomicxcore.impl.live

/**
 * Logout success logger
 */
internal class LogoutSuccessAction(val store: AutoLoginManager) : () -> Unit {
    override fun invoke() {
        store.logger.info("Response: logout room engine success")
    }
}
