// Stand-in for the Firebase Cloud Messaging message, which cannot be had here: a push as
// FirebaseMessagingService builds it from the intent that delivers it.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Null when the push carries no notification body.
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Only the body is kept; the real Notification also offers getTitle(), getIcon() and other
     * fields.
     */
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
