// Stand-in for Firebase In-App Messaging (not served by any registry).
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    MODAL
}
