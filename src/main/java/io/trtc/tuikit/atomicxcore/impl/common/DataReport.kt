/*
 * Reports feature-usage metrics and the UI platform to the IM SDK through its experimental API.
 * Both metric enums feed into one helper that wraps the enum's numeric value in JSON.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMManager
import org.json.JSONObject

object DataReport {

    @JvmStatic
    fun reportAtomicMetrics(type: AtomicMetrics) {
        reportMetricsImpl(type.value.toInt())
    }

    @JvmStatic
    fun reportInteractionMetrics(type: InteractionMetrics) {
        reportMetricsImpl(type.value.toInt())
    }

    private fun reportMetricsImpl(type: Int) {
        val param = JSONObject()
        // The code is sent as a long under UIComponentType, so CHAT_INVOKE_CALL gives
        // {"UIComponentType":1020}.
        param.put("UIComponentType", type.toLong())
        val paramStr = param.toString()
        V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", paramStr, FeatureUsageCallback())
    }

    @JvmStatic
    fun reportUIPlatform(platform: Int) {
        // Passes no callback, so the outcome of this call is not observed.
        V2TIMManager.getInstance().callExperimentalAPI("setUIPlatform", platform, null)
    }
}
