package io.trtc.tuikit.atomicxcore.api.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

/**
 * Stop live streaming result callbacks
 */
interface StopLiveCompletionHandler {
    /**
     * Called when stopping live streaming is successful
     *
     * @param statisticsData Live streaming statistics data
     */
    fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData)

    /**
     * Called when stopping live streaming fails
     *
     * @param code Error code
     * @param desc Error description
     */
    fun onFailure(code: Int, desc: String)
}
