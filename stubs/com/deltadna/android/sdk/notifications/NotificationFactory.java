// Stand-in for the push SDK's notification factory (not served by any registry): the SDK calls
// configure, then create, and posts the Notification that create returns.
package com.deltadna.android.sdk.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationFactory {
    protected final Context context;

    public NotificationFactory(Context context) {
        this.context = context;
    }

    public NotificationCompat.Builder configure(NotificationCompat.Builder builder, PushMessage message) {
        return builder.setSmallIcon(message.icon)
                .setContentTitle(message.title)
                .setContentText(message.message);
    }

    public Notification create(NotificationCompat.Builder builder, NotificationInfo info) {
        return builder.build();
    }

    protected NotificationChannel getChannel() {
        NotificationChannel channel = new NotificationChannel(
                "push", "Push notifications", NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return channel;
    }
}
