/*
 * Draws one frame of a looping drawable animation and then reposts itself on the view's handler.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import android.os.SystemClock;

public final class AnimationFrameRunnable implements Runnable {
    public final AnimatedDrawableView animatedView;

    public AnimationFrameRunnable(AnimatedDrawableView animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public final void run() {
        // Clearing running ends the loop, because this frame is then not reposted.
        if (!animatedView.running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        int duration = animatedView.drawable.duration();
        if (duration > 0) {
            // Elapsed time wraps by duration: start 1000, now 3500 and duration 1000 give 500.
            int time = (int)((now - animatedView.startTime) % duration);
            animatedView.drawable.setTime(time);
        } else {
            // A zero or negative duration holds the first frame.
            animatedView.drawable.setTime(0);
        }
        animatedView.view.invalidate();
        // Schedule the next frame roughly every 16 ms
        animatedView.handler.postDelayed(this, 16L);
    }
}
