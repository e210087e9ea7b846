// Stand-in for Firebase In-App Messaging (not served by any registry).
// What the display reports back about the message it shows.
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
    enum InAppMessagingErrorReason { UNSPECIFIED_RENDER_ERROR, IMAGE_FETCH_ERROR }

    void impressionDetected();

    void messageClicked();

    void messageDismissed();

    void displayErrorEncountered(InAppMessagingErrorReason reason);
}
