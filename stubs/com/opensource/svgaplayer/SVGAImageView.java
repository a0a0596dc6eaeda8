// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAImageView (a view that plays an SVGA animation).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays the animation set with setVideoItem. Plain: draws nothing; a started animation plays on the
 * main looper. With loops 0 (the default) it repeats until stopped; with a positive count it then
 * reports onFinished to the callback, unless it was stopped first.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private boolean animating;
    private int loops;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Plays the video item set before (nothing happens without one). */
    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        handler.removeCallbacks(finish);
        animating = true;
        if (loops > 0) {
            // Posts onFinished for the next main-loop turn, with no frames and no onStep or
            // onRepeat, unlike the real player.
            handler.post(finish);
        }
    }

    public void stopAnimation() {
        handler.removeCallbacks(finish);
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
