// Stand-in for the push SDK's message (not served by any registry): what a push carries, with its
// image already fetched.
package com.deltadna.android.sdk.notifications;

import android.graphics.Bitmap;

public class PushMessage {
    public final int icon;
    public final String title;
    public final String message;
    public final Bitmap imageUrl;

    public PushMessage(int icon, String title, String message, Bitmap imageUrl) {
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
    }
}
