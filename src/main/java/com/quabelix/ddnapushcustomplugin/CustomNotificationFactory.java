/*
 * Customizes how the deltaDNA SDK builds push notifications. configure fills a builder from the
 * push message. It sets the channel, small icon, title, text and auto-cancel, and picks a big
 * picture style when the message has an image, or big text otherwise. create attaches broadcast
 * PendingIntents for the opened and dismissed events and builds the notification. Both intents go
 * to NotificationInteractionReceiver and carry the NotificationInfo as an extra.
 */
package com.quabelix.ddnapushcustomplugin;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.deltadna.android.sdk.notifications.NotificationInteractionReceiver;
import com.deltadna.android.sdk.notifications.PushMessage;

public class CustomNotificationFactory extends NotificationFactory {
    /**
     * Every log line from this class carries the "DDNAPush" prefix followed by the class's simple
     * name.
     */
    private static final String TAG = "DDNAPush " + CustomNotificationFactory.class.getSimpleName();
    
    public CustomNotificationFactory(final Context context) {
        super(context);
    }
    
    /**
     * Builds the notification with broadcast intents for the opened and
     * dismissed events.
     */
    @Override public Notification create(
            final NotificationCompat.Builder builder,
            final NotificationInfo info) {
        
        Log.d(TAG, "create notification: " + info);
        
        // Using info.id as the request code gives each notification id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when an id is reused. The opened and dismissed
        // intents share that code but stay separate because their actions differ.
        builder.setContentIntent(PendingIntent.getBroadcast(
                context,
                info.id,
                new Intent("com.deltadna.android.sdk.notifications.internal.NOTIFICATION_OPENED")
                        .setPackage(context.getPackageName())
                        .setClass(context, NotificationInteractionReceiver.class)
                        .putExtra("notification_info", info),
                PendingIntent.FLAG_UPDATE_CURRENT));
        
        // Fires when the user swipes the notification away, so the dismissed event is reported.
        builder.setDeleteIntent(PendingIntent.getBroadcast(
                context,
                info.id,
                new Intent("com.deltadna.android.sdk.notifications.internal.NOTIFICATION_DISMISSED")
                        .setPackage(context.getPackageName())
                        .setClass(context, NotificationInteractionReceiver.class)
                        .putExtra("notification_info", info),
                PendingIntent.FLAG_UPDATE_CURRENT));
        
        return builder.build();
    }
    
    /**
     * Sets the channel, content and style of the notification; uses a big
     * picture style when the message carries an image, otherwise big text.
     */
    @Override public NotificationCompat.Builder configure(
            final NotificationCompat.Builder builder,
            final PushMessage message) {
        
        // Notification channels only exist from Android O onward, so earlier versions skip setting
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannel().getId());
        }
        
        final NotificationCompat.Builder result;
        
        // With auto-cancel set, tapping the notification also removes it.
        builder.setSmallIcon(message.icon)
               .setContentTitle(message.title)
               .setContentText(message.message)
               .setAutoCancel(true);
        
        if (message.imageUrl != null) {
            Log.d(TAG, "configure notification: [BigPictureStyle] - " + message.imageUrl);
            
            result = builder.setLargeIcon(message.imageUrl)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(message.imageUrl)
                                .bigLargeIcon(null));
        } else {
            Log.d(TAG, "configure notification: [BigTextStyle] - " + message.message);
            // Big text lets the expanded notification show the whole message instead of a single
            // truncated line.
            result = builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message.message));
        }
        
        return result;
    }
}
