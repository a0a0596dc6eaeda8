// Stand-in for the TUIKit common library's com.trtc.tuikit.common.foregroundservice.VideoForegroundService (keeps a live's capture alive in the background).
package com.trtc.tuikit.common.foregroundservice;

import android.content.Context;

/**
 * The foreground service that keeps camera and microphone running while the app is in the
 * background. Plain: start and stop record whether it runs and with which notification text.
 */
public class VideoForegroundService {

    private static boolean running;
    private static String title = "";
    private static String description = "";

    private VideoForegroundService() {
    }

    public static synchronized void start(Context context, String title, String description, int icon) {
        running = true;
        VideoForegroundService.title = title;
        VideoForegroundService.description = description;
    }

    public static synchronized void stop(Context context) {
        running = false;
    }

    /** Host / test hook: whether the service runs. */
    public static synchronized boolean isRunning() {
        return running;
    }

    /** Host / test hook: the notification title and text of the last start. */
    public static synchronized String getNotificationText() {
        return title + "\n" + description;
    }
}
