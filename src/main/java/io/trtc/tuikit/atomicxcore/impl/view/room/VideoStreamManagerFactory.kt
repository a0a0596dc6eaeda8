/*
 * Function object that builds a new VideoStreamManager and serves as the lazy initializer of its
 * singleton.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

class VideoStreamManagerFactory : () -> VideoStreamManager {
    override fun invoke(): VideoStreamManager = VideoStreamManager()

    companion object {
        val instance = VideoStreamManagerFactory()
    }
}
