// Stand-in for Firebase Cloud Messaging (its token comes from Google Play services and the
// messaging server, which no machine here has): the instance token is made once, here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}
