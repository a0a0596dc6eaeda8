/*
 * Singleton that starts and stops remote camera and screen-share playback on the shared
 * TUIRoomEngine and records which view each stream was bound to. A repeated start with the same
 * user, stream type and view is ignored, and so is a stop from a different view. Screen sharing
 * tracks one stream in lastScreenStream. Camera streams are keyed by user ID in streamInfos, and
 * cameraUserIds holds the users on the high-quality stream, whose count decides when new small
 * views get the low stream. Views are compared by hashCode, so only the view object that started a
 * stream can stop it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

class VideoStreamManager {
    /**
     * Holds one screen stream at a time; a start for another user or view overwrites it without
     * stopping the earlier one.
     */
    private var lastScreenStream: VideoStreamInfo? = null
    internal val log: TuikitLogger = LogFactory.createLogger("AtomicXCore-Room", "VideoStreamManager")
    internal val engine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Users currently played on CAMERA_STREAM; the size of this set drives the low-stream choice.
     */
    internal val cameraUserIds: HashSet<String> = HashSet()
    /**
     * Per-user record of the camera stream type and view last started.
     */
    internal val streamInfos: HashMap<String, VideoStreamInfo> = HashMap()

    fun startPlayScreenShareStream(userId: String, view: TUIVideoView) {
        log.sendLog(0, "startPlayScreenShareStream,userId:$userId ,view:${view.hashCode()}")
        if (userId.isEmpty()) return

        val streamType = TUIRoomDefine.VideoStreamType.SCREEN_STREAM
        val streamInfo = VideoStreamInfo(userId, streamType, view.hashCode())
        // Data class equality compares user, stream type and view hash, so a repeat start for the
        // same view does nothing.
        if (streamInfo == lastScreenStream) {
            log.sendLog(0, "same user operation, ignore")
            return
        }
        engine.setRemoteVideoView(userId, streamType, view)
        engine.startPlayRemoteVideo(userId, streamType, ScreenSharePlayCallback(this@VideoStreamManager))
        lastScreenStream = streamInfo
    }

    fun stopPlayScreenShareStream(userId: String, view: TUIVideoView, needRunOnMainThread: Boolean) {
        log.sendLog(0, "stopPlayScreenShareStream userId:$userId}")
        if (userId.isEmpty()) return
        // A stop is ignored unless a screen stream is recorded and it was started on this same
        // view.
        if (lastScreenStream == null || lastScreenStream?.viewID != view.hashCode()) return

        val streamType = TUIRoomDefine.VideoStreamType.SCREEN_STREAM
        engine.stopPlayRemoteVideo(userId, streamType)
        // The engine's view binding is cleared only when the caller passes true.
        if (needRunOnMainThread) {
            engine.setRemoteVideoView(userId, streamType, null)
        }
        lastScreenStream = null
    }

    fun startPlayCameraStream(userId: String, view: TUIVideoView) {
        if (userId.isEmpty()) return

        // With five or more high-quality streams, small views fall back to the low stream
        val streamType = if (cameraUserIds.size >= 5 && view.width <= 960) {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW
        } else {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM
        }
        log.sendLog(0, "startPlayCameraStream userId:$userId ,view:${view.hashCode()} ,streamType:$streamType")

        val streamInfo = VideoStreamInfo(userId, streamType, view.hashCode())
        // A view that switches between high and low stream makes an unequal record, so it is
        // played again with the new type.
        if (streamInfo == streamInfos[userId]) {
            log.sendLog(0, "same user operation, ignore")
            return
        }
        engine.setRemoteVideoView(userId, streamType, view)
        engine.startPlayRemoteVideo(userId, streamType, CameraPlayCallback(this@VideoStreamManager))
        streamInfos[userId] = streamInfo
        // With five users already on high, a 960-wide view gets low and its user leaves the set,
        // while a 1280-wide view gets high and its user joins.
        if (streamType == TUIRoomDefine.VideoStreamType.CAMERA_STREAM) {
            cameraUserIds.add(userId)
        } else {
            cameraUserIds.remove(userId)
        }
    }

    fun stopPlayCameraStream(userId: String, view: TUIVideoView, needRunOnMainThread: Boolean) {
        log.sendLog(0, "stopPlayCameraStream userId:$userId}")
        if (userId.isEmpty()) return
        if (streamInfos[userId] == null || streamInfos[userId]?.viewID != view.hashCode()) return

        val streamType = TUIRoomDefine.VideoStreamType.CAMERA_STREAM
        // Both the high and the low stream are stopped, because the recorded type is not checked.
        engine.stopPlayRemoteVideo(userId, streamType)
        engine.stopPlayRemoteVideo(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW)
        if (needRunOnMainThread) {
            engine.setRemoteVideoView(userId, streamType, null)
            engine.setRemoteVideoView(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW, null)
        }
        cameraUserIds.remove(userId)
        streamInfos.remove(userId)
    }

    companion object {
        /**
         * Built on first access by calling the factory, using lazy's default synchronized mode.
         */
        val instance: VideoStreamManager by lazy(VideoStreamManagerFactory.instance)
    }
}
