// Stand-in for Firebase In-App Messaging (not served by any registry).
// An event shows a test message whose campaign is named after it.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseInAppMessaging {
    private static FirebaseInAppMessaging sInstance;

    private final List<FirebaseInAppMessagingClickListener> mClickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDismissListener> mDismissListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> mImpressionListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDisplayErrorListener> mErrorListeners = new ArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInAppMessaging();
        }
        return sInstance;
    }

    /**
     * Always true in this stub, while the library returns the app's actual automatic data
     * collection setting.
     */
    public boolean isAutomaticDataCollectionEnabled() {
        return true;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        mClickListeners.add(listener);
    }

    public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
        mDismissListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        mImpressionListeners.add(listener);
    }

    public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        mErrorListeners.add(listener);
    }

    /**
     * Any event name shows a modal message here, built from that name alone; the library shows
     * only campaigns fetched from its backend whose trigger matches the event, and shows nothing
     * when none does.
     */
    public void triggerEvent(String eventName) {
        final InAppMessage message = new InAppMessage(MessageType.MODAL,
                new CampaignMetadata(eventName + "-campaign", eventName, true),
                Collections.singletonMap("event", eventName));
        final Action action = new Action("app://" + eventName);
        FirebaseInAppMessagingDisplay.getInstance().displayMessage(message,
                new FirebaseInAppMessagingDisplayCallbacks() {
            @Override
            public void impressionDetected() {
                for (FirebaseInAppMessagingImpressionListener listener : mImpressionListeners) {
                    listener.impressionDetected(message);
                }
            }

            @Override
            public void messageClicked() {
                for (FirebaseInAppMessagingClickListener listener : mClickListeners) {
                    listener.messageClicked(message, action);
                }
            }

            @Override
            public void messageDismissed() {
                for (FirebaseInAppMessagingDismissListener listener : mDismissListeners) {
                    listener.messageDismissed(message);
                }
            }

            @Override
            public void displayErrorEncountered(InAppMessagingErrorReason reason) {
                for (FirebaseInAppMessagingDisplayErrorListener listener : mErrorListeners) {
                    listener.displayErrorEncountered(message, reason);
                }
            }
        });
    }
}
