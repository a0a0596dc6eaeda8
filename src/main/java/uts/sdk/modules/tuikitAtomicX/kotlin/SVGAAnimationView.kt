package uts.sdk.modules.tuikitAtomicX.kotlin

import android.content.Context

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.net.URL

/**
 * Plays an SVGA animation from a URL: loads it with the SVGA parser, then plays it once; the
 * callback set with setCallback hears when it finishes. A stop before loading ends cancels the play.
 */
class SVGAAnimationView(context: Context) : SVGAImageView(context) {
    private val parser = SVGAParser(context)
    private var requestedURL: String? = null

    fun startAnimation(url: String) {
        // Remembered so a slower earlier load can't replace a newer URL's animation. A malformed
        // URL throws here.
        requestedURL = url
        parser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // Stale result: a later startAnimation or a stopAnimation changed requestedURL.
                if (requestedURL != url) return
                loops = 1
                setVideoItem(videoItem)
                startAnimation()
            }

            // A failed load is ignored and nothing plays.
            override fun onError() {}
        })
    }

    override fun stopAnimation() {
        requestedURL = null
        super.stopAnimation()
    }
}
