/*
 * Converts between the public live models and the engine's connection user type, and parses canvas
 * JSON into a LiveCanvas. Conversions toward the public model replace null fields with empty
 * strings, while the reverse copies nulls through.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import org.json.JSONObject

// Data-model conversion functions for live-related types.
object LiveMappers {

    /** Parses a canvas JSON string into a LiveCanvas. */
    fun parseLiveCanvas(jsonString: String): LiveCanvas {
        val liveCanvas = LiveCanvas()
        try {
            // Invalid JSON is caught and printed, and the LiveCanvas is returned with whatever
            // values its constructor set.
            val canvasInfo = JSONObject(jsonString)
            // A missing or non-numeric key yields 0 instead of throwing.
            liveCanvas.h = canvasInfo.optInt("canvasHeight", 0)
            liveCanvas.w = canvasInfo.optInt("canvasWidth", 0)
            liveCanvas.templateID = canvasInfo.optInt("templateId", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return liveCanvas
    }

    /** Converts a SeatUserInfo to a ConnectionUser. */
    fun toConnectionUser(info: SeatUserInfo?): TUILiveConnectionManager.ConnectionUser {
        val user = TUILiveConnectionManager.ConnectionUser()
        // A null info yields a ConnectionUser with all four fields null.
        user.userId = info?.userID
        user.userName = info?.userName
        user.avatarUrl = info?.avatarURL
        user.roomId = info?.liveID
        return user
    }
}

/** Converts a ConnectionUser to a SeatUserInfo. */
fun TUILiveConnectionManager.ConnectionUser.toSeatUserInfo(): SeatUserInfo = SeatUserInfo(
    userID = userId ?: "",
    userName = userName ?: "",
    avatarURL = avatarUrl ?: "",
    liveID = roomId ?: ""
)
