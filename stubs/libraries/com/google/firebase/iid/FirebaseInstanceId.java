package com.google.firebase.iid;

import android.app.ActivityThread;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (not served by any registry): each install (each application
 * the process runs) gets one random token, available at once. deleteInstanceId() takes that
 * install's token away; with no Firebase server here, only getToken(authorizedEntity, scope)
 * fetches a new one.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private Object install;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (install != ActivityThread.currentApplication()) {
            install = ActivityThread.currentApplication();
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * Ignores both arguments, so all senders and scopes share one token; Firebase issues a
     * separate token per sender and scope.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (getToken() == null) token = UUID.randomUUID().toString();
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        getToken();
        token = null;
    }
}
