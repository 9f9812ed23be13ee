/*
 * Stand-in for Firebase's FirebaseInstanceId: the token of this install, made once and kept for the
 * life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase's getToken(), which returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
