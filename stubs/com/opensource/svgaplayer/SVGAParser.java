// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAParser (loads SVGA animations).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Loads an animation from a URL. Plain: nothing is downloaded; the completion gets an entity for the
 * URL on the main looper.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Never reports onError, unlike the real parser.
                    callback.onComplete(new SVGAVideoEntity(url.toString()));
                }
            }
        });
    }
}
