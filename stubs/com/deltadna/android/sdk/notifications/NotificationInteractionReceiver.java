// Stand-in for the push SDK's receiver of opened and dismissed notifications (not served by any
// registry): it logs what it gets.
package com.deltadna.android.sdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationInteractionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationInteraction", intent.getAction() + " " + intent.getSerializableExtra("notification_info"));
    }
}
