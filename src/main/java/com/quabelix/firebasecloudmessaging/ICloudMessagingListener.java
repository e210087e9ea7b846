package com.quabelix.firebasecloudmessaging;

/**
 * Implemented on the Unity side to receive each message's JSON payload.
 */
public interface ICloudMessagingListener {
    void onReceiveMessage(String payload, CloudMessagingReceiveType type);
}
