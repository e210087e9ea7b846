/*
 * Writes the plug-in's log lines through android.util.Log: logIntent prints an intent and then
 * hands its extras to logBundle, which joins each key=value pair onto one line, and both end in
 * log, which picks the level.
 */
package com.quabelix.firebasecloudmessaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CloudMessagingBinding {

    /**
     * Detailed lines (lifecycle, intents) are logged at debug level, the main ones at info level.
     */
    public static void log(String tag, boolean detailed, String message) {
        // Log.println takes the priority as a value, so one call serves both levels.
        Log.println(detailed ? Log.DEBUG : Log.INFO, tag, message);
    }

    public static void logBundle(String tag, boolean detailed, String name, Bundle bundle) {
        StringBuilder text = new StringBuilder(name + ": bundle:");
        if (bundle == null) {
            text.append(" null");
        } else {
            for (String key : bundle.keySet()) {
                text.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        log(tag, detailed, text.toString());
    }

    public static void logIntent(String tag, boolean detailed, String name, Intent intent) {
        log(tag, detailed, name + ": intent: " + intent);
        // A null intent gets only the first line, and its extras are not looked up.
        if (intent != null) {
            logBundle(tag, detailed, name, intent.getExtras());
        }
    }
}
