/*
 * Receives the result of a feature-usage report sent to the IM SDK: success is ignored, and a
 * failure is only logged with its code and description.
 */
package io.trtc.tuikit.atomicxcore.impl.common;

import com.tencent.imsdk.common.IMLog;
import com.tencent.imsdk.v2.V2TIMValueCallback;

public final class FeatureUsageCallback implements V2TIMValueCallback {
    @Override
    public final void onSuccess(Object o) {
    }

    @Override
    public final void onError(int code, String desc) {
        IMLog.e("AtomicXCore-DataReporter", "reportFeatureUsage failed: " + code + " " + desc);
    }
}
