// Stand-in for the TUIKit common library's com.trtc.tuikit.common.foregroundservice.VideoForegroundService (keeps a live's capture alive in the background).
package com.trtc.tuikit.common.foregroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The foreground service that keeps camera and microphone running while the app is in the
 * background. start starts it through the given context, with the notification's title, text and
 * icon (0: a system video icon) in the intent; once started it shows that notification in the
 * foreground. stop stops it.
 */
public class VideoForegroundService extends Service {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String EXTRA_ICON = "icon";
    private static final String CHANNEL_ID = "video_foreground_service";
    private static final int NOTIFICATION_ID = 1001;

    public static void start(Context context, String title, String description, int icon) {
        Intent intent = new Intent(context, VideoForegroundService.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_DESCRIPTION, description)
                .putExtra(EXTRA_ICON, icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, VideoForegroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Live", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = intent.getIntExtra(EXTRA_ICON, 0);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.presence_video_online)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_DESCRIPTION))
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
