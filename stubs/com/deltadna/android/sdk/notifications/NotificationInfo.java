// Stand-in for the push SDK's notification info (not served by any registry).
package com.deltadna.android.sdk.notifications;

import java.io.Serializable;

public class NotificationInfo implements Serializable {
    public final int id;

    public NotificationInfo(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "NotificationInfo{id=" + id + "}";
    }
}
