/*
 * List of Notification objects built from a JSONArray, with one entry for each element that is a
 * JSON object.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList implements Serializable {
    ArrayList<Notification> notifications;

    /**
     * Leaves the list null, so getNotifications returns null and addNotification throws
     * NullPointerException until reset is called.
     */
    public NotificationList() {

    }

    public NotificationList(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                notifications.add(new Notification(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void addNotification(Notification notification) {
        notifications.add(notification);
    }

    /**
     * Replaces the list with a new empty one; a list returned earlier is unaffected.
     */
    public void reset() {
        notifications = new ArrayList<>();
    }

}
