// Stand-in for the media engine's com.tencent.trtc.TRTCCloudDef (parameter types).
package com.tencent.trtc;

/** Parameter types of TRTCCloud, limited to what the project names. */
public class TRTCCloudDef {

    /** Local preview render settings. mirrorType: 0 auto (front camera mirrored), 1 mirrored, 2 not mirrored. */
    public static class TRTCRenderParams {
        public int mirrorType;

        public TRTCRenderParams() {
        }
    }
}
