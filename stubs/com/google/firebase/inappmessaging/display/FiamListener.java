// Stand-in for Firebase In-App Messaging (not served by any registry).
package com.google.firebase.inappmessaging.display;

public interface FiamListener {
    void onFiamTrigger();

    void onFiamClick();

    void onFiamDismiss();
}
