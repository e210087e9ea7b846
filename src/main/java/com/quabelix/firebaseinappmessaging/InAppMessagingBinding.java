/*
 * Connects Firebase In-App Messaging callbacks to logging and to optional forwarding delegates.
 * initialize logs the automatic data collection flag and installs a FiamListener on the display.
 * The first onFiamTrigger then registers click, dismiss, impression and display error listeners
 * with FirebaseInAppMessaging, guarded by _listenersRegistered so this happens once per instance.
 * Each of those listeners logs the message through toMessageString and forwards to its matching
 * delegate field when that field is non-null. triggerEvent passes event names straight to
 * FirebaseInAppMessaging.
 */
package com.quabelix.firebaseinappmessaging;

import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.display.FiamListener;
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;

import java.util.Map;

public class InAppMessagingBinding {
    public static String LOG_TAG = "[TC Firebase/InAppMessaging]";

    /**
     * Lazily creates the single instance; the once-only listener registration relies on every
     * caller going through it, since the guard flag belongs to the instance.
     */
    public static InAppMessagingBinding getInstance(){
        if (_instance == null) {
            _instance = new InAppMessagingBinding();
        }
        return _instance;
    }

    /**
     * Must run before any in-app message is triggered for the forwarding listeners to be attached,
     * because registration happens only inside the FiamListener installed here.
     */
    public void initialize(){
        Log.i(LOG_TAG, "initialize start");  

        Log.i(LOG_TAG, "isAutomaticDataCollectionEnabled: " + FirebaseInAppMessaging.getInstance().isAutomaticDataCollectionEnabled());
                          
        registerDisplayListener();
        
        Log.i(LOG_TAG, "initialize end");
    }

    private void registerDisplayListener() {
        Log.i(LOG_TAG, "registerDisplayListener");

        // setFiamListener replaces whatever FiamListener the display had; only onFiamTrigger does
        // more than log.
        FirebaseInAppMessagingDisplay.getInstance().setFiamListener(new FiamListener() {
          @Override
          public void onFiamTrigger() {
            Log.i(LOG_TAG, "onFiamTrigger");
            registerListeners();
          }
      
          @Override
          public void onFiamClick() {
            Log.i(LOG_TAG, "onFiamClick");
          }
      
          @Override
          public void onFiamDismiss() {
            Log.i(LOG_TAG, "onFiamDismiss");
          }
        });
    }

    /**
     * The delegates are read when each event fires, so setting one after registerListeners has run
     * still takes effect for later events.
     */
    private void setClickListener(FirebaseInAppMessagingClickListener listener) {
        _clickListener = listener;
    }

    private void setDismissListener(FirebaseInAppMessagingDismissListener listener) {
        _dismissListener = listener;
    }

    private void setImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        _impressionListener = listener;
    }

    private void setDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        _displayErrorListener = listener;
    }
    
    /**
     * Deferred until the first display trigger. The flag stops repeated triggers from adding the
     * four Firebase listeners again, which would log and forward each event once per extra
     * registration.
     */
    private void registerListeners() {
        Log.i(LOG_TAG, "registerListeners");
        if (_listenersRegistered) {
            return;
        }
        _listenersRegistered = true;

        FirebaseInAppMessaging.getInstance().addClickListener((inAppMessage, action) -> {
            Log.i(LOG_TAG, "click action: url: " + action.getActionUrl() + ", message: " + toMessageString(inAppMessage));
            
            if (_clickListener != null) {
                _clickListener.messageClicked(inAppMessage, action);
            }
        });
        
        FirebaseInAppMessaging.getInstance().addDismissListener(inAppMessage -> {
            Log.i(LOG_TAG, "dismiss: message: " + toMessageString(inAppMessage));
            
            if (_dismissListener != null) {
                _dismissListener.messageDismissed(inAppMessage);
            }
        });
        
        FirebaseInAppMessaging.getInstance().addImpressionListener(inAppMessage -> {
            Log.i(LOG_TAG, "impression: message: " + toMessageString(inAppMessage));

            if (_impressionListener != null) {
                _impressionListener.impressionDetected(inAppMessage);
            }
        });
        
        FirebaseInAppMessaging.getInstance().addDisplayErrorListener((inAppMessage, errorReason) -> {
            Log.i(LOG_TAG, "display error: reason: " + errorReason + ", message: " + toMessageString(inAppMessage));

            if (_displayErrorListener != null) {
                _displayErrorListener.displayErrorEncountered(inAppMessage, errorReason);
            }
        });
    }

    public void triggerEvent(String eventName) {
        Log.i(LOG_TAG, "trigger event: " + eventName);
        FirebaseInAppMessaging.getInstance().triggerEvent(eventName);
    }
    
    /**
     * Returns null for a null message; otherwise joins the message type, the campaign name, id and
     * test flag, and the data map prefixed by its entry count in brackets.
     */
    private String toMessageString(InAppMessage msg) {
        if (msg == null) {
            return null;
        }

        MessageType messageType = msg.getMessageType();

        CampaignMetadata metadata = msg.getCampaignMetadata();
        String metadataInfo = "campaign: " + metadata.getCampaignName() + "(" + metadata.getCampaignId() + "), test: " + metadata.getIsTestMessage();
        
        Map<String, String> map = msg.getData();
        String mapStr = "[" + map.size() + "] " + map;

        return "type: " + messageType + "metadata: {" + metadataInfo + "}, data: " + mapStr;
    } 

    private static InAppMessagingBinding _instance;

    private FirebaseInAppMessagingClickListener _clickListener;
    private FirebaseInAppMessagingDismissListener _dismissListener;
    private FirebaseInAppMessagingImpressionListener _impressionListener;
    private FirebaseInAppMessagingDisplayErrorListener _displayErrorListener;
    /**
     * Set once by registerListeners and never reset, so the Firebase listeners are added at most
     * once per instance.
     */
    private boolean _listenersRegistered;
}
