// Stand-in for Firebase Cloud Messaging's message (a cloud service): a collapse key naming the
// message plus its data payload, built by whoever plays the FCM server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String collapseKey;
    private final Map<String, String> data;

    /**
     * The SDK has no constructor taking a collapse key and map.
     */
    public RemoteMessage(String collapseKey, Map<String, String> data) {
        this.collapseKey = collapseKey;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }
}
