/*
 * Checks the notification factory used for deltaDNA pushes: configure fills a builder from a
 * PushMessage, and create adds the pending intents that report the notification being opened or
 * dismissed. Each test builds the Notification and reads what it holds.
 */
package com.quabelix.ddnapushcustomplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.deltadna.android.sdk.notifications.NotificationInteractionReceiver;
import com.deltadna.android.sdk.notifications.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CustomNotificationFactory factory = new CustomNotificationFactory(context);

    private Notification configure(Bitmap image) {
        PushMessage message = new PushMessage(android.R.drawable.ic_dialog_info, "Sale", "All items half price", image);
        // configure replaces the builder's "unset" channel, as the first test's "push" check
        // shows.
        return factory.configure(new NotificationCompat.Builder(context, "unset"), message).build();
    }

    @Test
    public void configureSetsChannelContentAndStyle() {
        Notification text = configure(null);
        assertEquals("push", text.getChannelId());
        assertEquals(android.R.drawable.ic_dialog_info, text.getSmallIcon().getResId());
        assertEquals("Sale", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All items half price", text.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel makes a tap remove the notification.
        assertTrue((text.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Without an image, the message text is also set as big text.
        assertEquals("All items half price", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        Notification picture = configure(image);
        // With an image, the style becomes big picture and the bitmap is carried through; its
        // 8-pixel width shows it is the same picture.
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(8, ((Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void createSendsOpenedAndDismissedBroadcasts() {
        NotificationInfo info = new NotificationInfo(42);
        // create is given only the info holding the id, and both intents carry that same object.
        Notification notification = factory.create(new NotificationCompat.Builder(context, "push"), info);

        assertBroadcast(notification.contentIntent, "NOTIFICATION_OPENED", info);
        assertBroadcast(notification.deleteIntent, "NOTIFICATION_DISMISSED", info);
    }

    private void assertBroadcast(PendingIntent pending, String event, NotificationInfo info) {
        assertTrue(shadowOf(pending).isBroadcastIntent());
        // The request code is the notification id, which keeps one notification's pending intents
        // distinct from another's.
        assertEquals(info.id, shadowOf(pending).getRequestCode());
        Intent intent = shadowOf(pending).getSavedIntent();
        // Each event is an action under the SDK's internal package, delivered to its
        // NotificationInteractionReceiver.
        assertEquals("com.deltadna.android.sdk.notifications.internal." + event, intent.getAction());
        assertEquals(NotificationInteractionReceiver.class.getName(), intent.getComponent().getClassName());
        assertSame(info, intent.getSerializableExtra("notification_info"));
    }
}
