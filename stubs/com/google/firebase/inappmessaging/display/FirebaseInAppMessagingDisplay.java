// Stand-in for Firebase In-App Messaging (not served by any registry).
// The display shows one message at a time; what its user does with it comes in through the
// three public methods at the end (for the example and tests only).
package com.google.firebase.inappmessaging.display;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;

public class FirebaseInAppMessagingDisplay {
    private static FirebaseInAppMessagingDisplay sInstance;

    private FiamListener mFiamListener;
    private FirebaseInAppMessagingDisplayCallbacks mCallbacks;

    public static FirebaseInAppMessagingDisplay getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInAppMessagingDisplay();
        }
        return sInstance;
    }

    public void setFiamListener(FiamListener listener) {
        mFiamListener = listener;
    }

    public void displayMessage(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        mCallbacks = callbacks;
        if (mFiamListener != null) {
            mFiamListener.onFiamTrigger();
        }
        callbacks.impressionDetected();
    }

    public void clickMessage() {
        if (mFiamListener != null) {
            mFiamListener.onFiamClick();
        }
        mCallbacks.messageClicked();
    }

    public void dismissMessage() {
        if (mFiamListener != null) {
            mFiamListener.onFiamDismiss();
        }
        mCallbacks.messageDismissed();
    }

    public void failToDisplay(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason reason) {
        mCallbacks.displayErrorEncountered(reason);
    }
}
