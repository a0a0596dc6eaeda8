// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager (camera facing, audio route).
package com.tencent.cloud.tuikit.engine.extension;

/**
 * The room engine's device manager (one per engine, from {@code TUIRoomEngine.getMediaDeviceManager()}).
 * It keeps which camera faces and where audio plays; both succeed at once.
 */
public class TUIRoomDeviceManager {

    /** Where playback goes. */
    public enum AudioRoute {
        SPEAKERPHONE,
        EARPIECE
    }

    private volatile boolean frontCamera = true;
    private volatile AudioRoute audioRoute = AudioRoute.SPEAKERPHONE;

    /** Made by the room engine; use {@code TUIRoomEngine.sharedInstance().getMediaDeviceManager()}. */
    public TUIRoomDeviceManager() {
    }

    /**
     * Only the stored flag changes; this stub opens and switches no camera, unlike the room
     * engine, which switches the device's camera.
     */
    public void switchCamera(boolean isFrontCamera) {
        frontCamera = isFrontCamera;
    }

    /** A null route is ignored. */
    public void setAudioRoute(AudioRoute route) {
        if (route != null) {
            audioRoute = route;
        }
    }

    /** State read: whether the front camera is selected. */
    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** State read: the current audio route. */
    public AudioRoute getAudioRoute() {
        return audioRoute;
    }
}
