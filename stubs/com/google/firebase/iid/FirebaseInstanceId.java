// Stand-in for Firebase Instance ID (a cloud service): the instance id and the messaging token are
// random UUIDs made once per process and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null; the SDK returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
