package com.google.firebase.messaging;

/**
 * Stand-in for an FCM message: a notification body, or none for a data-only message (null body).
 */
public class RemoteMessage {

    private final Notification notification;

    /**
     * Takes the body alone; Firebase's constructor takes a Bundle.
     */
    public RemoteMessage(String body) {
        notification = body == null ? null : new Notification(body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
