package com.quabelix.firebasecloudmessaging;

/**
 * How a payload reached the app: in the intent that launched it, or when it came back to the
 * foreground.
 */
public enum CloudMessagingReceiveType {
    InLaunch,
    InBackground
}
