// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGACallback (playback events of an SVGAImageView).
package com.opensource.svgaplayer;

/** What an SVGAImageView reports while it plays. */
public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
