/*
 * Stand-in for Firebase instance ids, part of Google's push service (not rebuilt here): the
 * app is never registered, so there is no token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
