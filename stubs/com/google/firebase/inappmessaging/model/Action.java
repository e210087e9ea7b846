// Stand-in for Firebase In-App Messaging (not served by any registry).
package com.google.firebase.inappmessaging.model;

public class Action {
    private final String mActionUrl;

    public Action(String actionUrl) {
        mActionUrl = actionUrl;
    }

    public String getActionUrl() {
        return mActionUrl;
    }
}
