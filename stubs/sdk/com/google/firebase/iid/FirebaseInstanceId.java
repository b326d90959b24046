// Stand-in for the Firebase Instance ID SDK, which cannot run here: it keeps this install's
// registration token, a random token made once per process and replaced when the instance-id
// service is started (a token refresh).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token = newToken();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * This stub never returns null; the real getToken() returns null until a token has been
     * generated.
     */
    public synchronized String getToken() {
        return token;
    }

    synchronized void refreshToken() {
        token = newToken();
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }
}
