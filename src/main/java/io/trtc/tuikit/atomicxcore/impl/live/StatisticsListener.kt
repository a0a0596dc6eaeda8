/*
 * Converts each statistics report from the TRTC SDK into a flat list of AVStatistics and publishes
 * it into the seat store. Local streams come first with an empty userID, followed by one entry per
 * remote stream carrying its user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import io.trtc.tuikit.atomicxcore.api.live.AVStatistics
import kotlinx.coroutines.flow.update

internal class StatisticsListener(private val store: LiveSeatStoreImpl) : TRTCCloudListener() {

    override fun onStatistics(statistics: TRTCStatistics) {
        val list = mutableListOf<AVStatistics>()
        // local
        statistics.localArray.forEach { local ->
            val avStatistics = AVStatistics(
                userID = "",
                videoBitrate = local.videoBitrate,
                videoWidth = local.width,
                videoHeight = local.height,
                frameRate = local.frameRate,
                audioSampleRate = local.audioSampleRate,
                audioBitrate = local.audioBitrate
            )
            list.add(avStatistics)
        }
        // remote
        statistics.remoteArray.forEach { remote ->
            val avStatistics = AVStatistics(
                userID = remote.userId,
                videoBitrate = remote.videoBitrate,
                videoWidth = remote.width,
                videoHeight = remote.height,
                frameRate = remote.frameRate,
                audioSampleRate = remote.audioSampleRate,
                audioBitrate = remote.audioBitrate
            )
            list.add(avStatistics)
        }
        // The list is replaced whole rather than merged, so only the latest report is kept; a
        // report with no streams yields an empty list.
        store.seatRequests.update { list }
    }
}
