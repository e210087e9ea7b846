/*
 * Collects Firebase Cloud Messaging data from a launching activity's intent and hands it, as a
 * JSON string, to one registered listener. registerOnActivity records the activity's class name,
 * hooks lifecycle callbacks, starts a token fetch that is only logged, and reads the current
 * intent as InLaunch. Each later resume of that activity reads the intent again as InBackground.
 * fetchIntent filters by activity name, ACTION_MAIN and intent identity, then fetchMessage
 * converts the extras. receiveMessage then either delivers the payload or parks it in
 * _pendingPayloads until registerListener supplies a listener. All of this state lives on the one
 * lazily created instance.
 */
package com.quabelix.firebasecloudmessaging;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudMessagingManager {
    private static CloudMessagingManager _instance;
    private static final String TAG = CloudMessagingManager.class.getSimpleName();

    /**
     * Extras key whose non-empty value marks an intent as carrying a message; fetchMessage drops
     * any intent without it.
     */
    private static final String MESSAGE_ID_KEY = "google.message_id";
    
    /**
     * Lazily creates the shared instance on first call; the lifecycle callbacks and all other
     * callers work through this one object's listener, pending map and recorded activity name.
     */
    public static CloudMessagingManager getInstance() {
        if (_instance == null) {
            _instance = new CloudMessagingManager();
        }
        return _instance;
    }

    /**
     * Order matters: listenLifeCycle must set _listeningActivityName before fetchIntent runs,
     * because fetchIntent compares the activity's name against it and would otherwise return at
     * once. A null activity does nothing.
     */
    public void registerOnActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // listen activity lifecycle
        listenLifeCycle(activity);

        // get token
        fetchToken();

        // read current intent
        fetchIntent(activity, CloudMessagingReceiveType.InLaunch);
    }

    /**
     * Replaces any previous listener. Passing null detaches it, so later payloads are queued
     * rather than delivered; a non-null listener immediately receives everything queued meanwhile.
     */
    public void registerListener(ICloudMessagingListener listener) {
        CloudMessagingBinding.log(TAG, false, "registerListener: " + listener);
        CloudMessagingBinding.log(TAG, false, "registerListener: " + listener);
        _listener = listener;
        
        if (listener == null) {
            return;
        }

        // send all pending payloads to listener
        processPendingMessages();
    }

    /**
     * Asks Firebase for the registration token asynchronously; the completion handler only logs
     * success, cancellation or the exception, and the token is neither stored nor passed to the
     * listener.
     */
    public void fetchToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener((Task<String> task) -> {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    CloudMessagingBinding.log(TAG, false, "register: get token successful, token: " + token);
                } else if (task.isCanceled()) {
                    CloudMessagingBinding.log(TAG, false, "register: get token canceled");
                } else {
                    CloudMessagingBinding.log(TAG, false, "register: get token failed, error: " + task.getException());
                }
            });
    }

    /**
     * Each early return drops the message with only a log: a null intent, null extras, a missing
     * or empty message id, extras that bundleToJson cannot turn into JSON, or an empty JSON
     * string. Otherwise the whole extras bundle becomes the payload.
     */
    public void fetchMessage(Intent intent, CloudMessagingReceiveType type) {
        CloudMessagingBinding.log(TAG, true, "fetchMessage: receive type: " + type + ", in intent: " + intent);
        if (intent == null) {
            CloudMessagingBinding.log(TAG, true, "fetchMessage: null intent");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            CloudMessagingBinding.log(TAG, true, "fetchMessage: null extras");
            return;
        }
        
        String messageId = extras.getString(MESSAGE_ID_KEY);
        if (messageId == null || messageId.isEmpty()) {
            CloudMessagingBinding.log(TAG, true, "fetchMessage: NO message id");
            return;
        }

        CloudMessagingBinding.log(TAG, false, "fetchMessage: message id: " + messageId);

        JSONObject json = CloudMessagingUtil.bundleToJson(TAG, extras);
        if (json == null) {
            CloudMessagingBinding.log(TAG, false, "fetchMessage: can NOT convert extras to json");
            CloudMessagingBinding.logBundle(TAG, true, "fetchMessage", extras);
            return;
        }
        
        final String payload = json.toString();
        if (payload.isEmpty()) {
            CloudMessagingBinding.log(TAG, false, "fetchMessage: empty extras json");
            CloudMessagingBinding.logBundle(TAG, true, "fetchMessage", extras);
            return;
        }

        receiveMessage(payload, type);
    }
    
    /**
     * With no listener the payload is queued keyed by its JSON text, so two identical payloads
     * collapse into one entry and the later receive type overwrites the earlier one.
     */
    private void receiveMessage(String payload, CloudMessagingReceiveType type) {
        if (_listener == null) {
            CloudMessagingBinding.log(TAG, false, "receiveMessage: add pending payload: " + "receive type: " + type + "payload: " + payload);
            try {
                _pendingPayloads.put(payload, type);
            } catch (Exception e) {
                CloudMessagingBinding.log(TAG, false, "receiveMessage: exception : " + e);
            }

            return;
        }
        
        CloudMessagingBinding.log(TAG, false, "receiveMessage: send message to listener: " + "receive type" + type + ", payload: " + payload);
        sendMessageToListener(payload, type);
    }

    /**
     * Delivers queued payloads in HashMap iteration order, not arrival order, then empties the
     * map. The listener must already be set, since sendMessageToListener calls it without a null
     * check.
     */
    private void processPendingMessages() {
        if (_pendingPayloads.isEmpty()) {
            return;
        }

        for (String key : _pendingPayloads.keySet()) {
            CloudMessagingReceiveType type = _pendingPayloads.get(key);
            CloudMessagingBinding.log(TAG, false, "receiveMessage: send pending message to listener: " + "receive type" + type + "payload: " + key);
            sendMessageToListener(key, type);    
        }
        _pendingPayloads.clear();
    }

    /**
     * Callers keep _listener non-null here: receiveMessage checks it first, and
     * processPendingMessages runs only from registerListener after its null check.
     */
    private void sendMessageToListener(String payload, CloudMessagingReceiveType type) {
        _listener.onReceiveMessage(payload, type);
    }

    /**
     * Records which activity to watch by its local class name; fetchIntent later accepts only
     * activities whose name matches exactly.
     */
    private void listenLifeCycle(Activity activity) {
        if (activity == null) {
            return;
        }

        _listeningActivityName = activity.getLocalClassName();
        Application.ActivityLifecycleCallbacks listener = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                CloudMessagingBinding.log(TAG, true, "onActivityCreated:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                CloudMessagingBinding.log(TAG, true, "onActivityStarted:" + activity.getLocalClassName());
            }

            // Each resume of the recorded activity reads its current intent as InBackground, unless
            // that intent was already read. Other activities are filtered out in fetchIntent.
            @Override
            public void onActivityResumed(Activity activity) {
                CloudMessagingBinding.log(TAG, true, "onActivityResumed:" + activity.getLocalClassName());
                fetchIntent(activity, CloudMessagingReceiveType.InBackground);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                CloudMessagingBinding.log(TAG, true, "onActivityPaused:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                CloudMessagingBinding.log(TAG, true, "onActivityStopped:" + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                CloudMessagingBinding.log(TAG, true, "onActivitySaveInstanceState:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                CloudMessagingBinding.log(TAG, true, "onActivityDestroyed:" + activity.getLocalClassName());
            }
        };


        // From API 29 the callbacks are registered on the activity itself and fire only for it;
        // below that they go on the Application and fire for every activity, which is why
        // fetchIntent filters by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CloudMessagingBinding.log(TAG, false, "listenLifeCycle: sdk version: " + Build.VERSION.SDK_INT + ", on main activity: " + activity.getLocalClassName());
            activity.registerActivityLifecycleCallbacks(listener);// for api 29+
        } else {
            CloudMessagingBinding.log(TAG, false, "listenLifeCycle: sdk version: " + Build.VERSION.SDK_INT + ", on application");
            activity.getApplication().registerActivityLifecycleCallbacks(listener);// for api < 29
        }
    }

    /**
     * Called once from registerOnActivity as InLaunch and then on every resume as InBackground.
     * Example: at launch the intent is read as InLaunch and stored in _fetchedIntent; the first
     * onActivityResumed sees the same object and stops, so the message is not delivered twice,
     * while a different Intent object on the activity would be read as InBackground.
     */
    private void fetchIntent(Activity activity, CloudMessagingReceiveType type) {
        String currentActivityName = activity.getLocalClassName();
        CloudMessagingBinding.log(TAG, true, "fetchIntent: activity: " + currentActivityName + ", receive type: " + type);
        if (currentActivityName == null || !currentActivityName.equals(_listeningActivityName)) {
            CloudMessagingBinding.log(TAG, true, "fetchIntent: activity NOT matched, self: " + _listeningActivityName);
            return;
        }

        Intent intent = activity.getIntent();
        CloudMessagingBinding.logIntent(TAG, true, "fetchIntent", intent);
        if (intent == null) {
            return;
        }

        // Only intents whose action is ACTION_MAIN are read; any other action is ignored even when
        // it carries message extras.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
            CloudMessagingBinding.log(TAG, true, "fetchIntent: is NOT main action: " + intent.getAction());
            return;
        }

        // Compares by reference, not contents, so an equal but newly created Intent object still
        // passes.
        if (intent == _fetchedIntent) {
            CloudMessagingBinding.log(TAG, true, "fetchIntent: intent already read");
            return;
        }
        // Recorded before fetchMessage runs, so the intent counts as read even if fetchMessage
        // later drops it.
        _fetchedIntent = intent;

        // fetch intent message on ui thread
        CloudMessagingBinding.log(TAG, true, "fetchIntent: fetch message on ui thread");  
        // runOnUiThread runs the lambda at once when already on the UI thread and posts it
        // otherwise, so fetchMessage and any listener call it makes happen on the UI thread.
        activity.runOnUiThread(() -> fetchMessage(intent, type));
    }
    
    /**
     * Payloads waiting for a listener, keyed by their JSON text, each with the receive type it
     * arrived with.
     */
    private final Map<String, CloudMessagingReceiveType> _pendingPayloads = new HashMap<>();
    
    private ICloudMessagingListener _listener;
    private String _listeningActivityName;
    /**
     * Last intent handed to fetchMessage, kept only for the identity check in fetchIntent.
     */
    private Intent _fetchedIntent;
}
