package com.quabelix.firebasecloudmessaging;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMessagingUtil {

    /**
     * Puts every extra of the bundle into one JSON object. Returns null, with a log line under tag,
     * when one of them can't be put, such as a number that is not finite.
     */
    public static JSONObject bundleToJson(String tag, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }
        } catch (JSONException e) {
            CloudMessagingBinding.log(tag, false, "bundleToJson: " + e);
            return null;
        }
        return json;
    }
}
