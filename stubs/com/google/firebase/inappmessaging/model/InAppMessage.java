// Stand-in for Firebase In-App Messaging (not served by any registry).
package com.google.firebase.inappmessaging.model;

import java.util.Map;

/**
 * Concrete here, unlike Firebase's abstract InAppMessage, which each message type subclasses.
 */
public class InAppMessage {
    private final MessageType mMessageType;
    private final CampaignMetadata mCampaignMetadata;
    private final Map<String, String> mData;

    public InAppMessage(MessageType messageType, CampaignMetadata campaignMetadata, Map<String, String> data) {
        mMessageType = messageType;
        mCampaignMetadata = campaignMetadata;
        mData = data;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public CampaignMetadata getCampaignMetadata() {
        return mCampaignMetadata;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
