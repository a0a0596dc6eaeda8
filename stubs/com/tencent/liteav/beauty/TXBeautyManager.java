// Stand-in for the media engine's com.tencent.liteav.beauty.TXBeautyManager (basic beauty filter).
package com.tencent.liteav.beauty;

/**
 * The beauty manager of one TRTCCloud. It keeps the last style and levels set (all 0 at first); the
 * getters let a test read what reached the engine. Nothing is drawn.
 */
public class TXBeautyManager {

    private volatile int beautyStyle;
    private volatile float beautyLevel;
    private volatile float whitenessLevel;
    private volatile float ruddyLevel;

    /** Made by TRTCCloud; use {@code TRTCCloud.getBeautyManager()}. */
    public TXBeautyManager() {
    }

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    /** Smoothing level. */
    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }

    public void setRuddyLevel(float level) {
        ruddyLevel = level;
    }

    public int getBeautyStyle() {
        return beautyStyle;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public float getWhitenessLevel() {
        return whitenessLevel;
    }

    public float getRuddyLevel() {
        return ruddyLevel;
    }
}
