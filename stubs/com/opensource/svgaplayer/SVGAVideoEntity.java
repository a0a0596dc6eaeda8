// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAVideoEntity (a parsed SVGA animation).
package com.opensource.svgaplayer;

/** A parsed animation. The stand-in parses nothing: it keeps where the animation came from. */
public class SVGAVideoEntity {

    private final String source;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
