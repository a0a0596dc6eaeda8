/*
 * Runs an owner view's frame loop only while the view is attached to a window. Attaching records
 * the start time and posts the frame runnable. Detaching removes it and unregisters this listener.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.os.SystemClock
import android.view.View

internal class AttachStateListener(
    private val owner: AnimatedDrawableView
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        if (!owner.attached && !owner.attached) {
            owner.attached = true
            owner.attachTime = SystemClock.uptimeMillis()
            owner.handler.post(owner.frameRunnable)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        owner.attached = false
        owner.handler.removeCallbacks(owner.frameRunnable)
        // Once removed, later reattaches of the same view no longer reach this listener.
        owner.view.removeOnAttachStateChangeListener(this)
    }
}
