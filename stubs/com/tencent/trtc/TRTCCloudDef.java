// Stand-in for the media engine's com.tencent.trtc.TRTCCloudDef (parameter types).
package com.tencent.trtc;

/** Parameter types of TRTCCloud, limited to what the project names. */
public class TRTCCloudDef {

    /** Render fill modes: the picture fills the view (cropped), or fits in it (letterboxed). */
    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    /** A remote user's streams: big (high-quality camera), small (low-quality camera), sub (screen). */
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    /**
     * Render settings of a local or remote picture. mirrorType: 0 auto (front camera mirrored), 1
     * mirrored, 2 not mirrored; fillMode: one of TRTC_VIDEO_RENDER_MODE_*.
     */
    public static class TRTCRenderParams {
        public int mirrorType;
        public int fillMode;

        public TRTCRenderParams() {
        }
    }
}
