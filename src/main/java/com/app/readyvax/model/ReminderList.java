/*
 * List of UserProfile objects built from a JSONArray, with access by index and methods to add and
 * remove profiles. The field starts as an empty list, so the no-arg constructor gives a usable
 * list without reset.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderList implements Serializable {
    ArrayList<UserProfile> reminders = new ArrayList<>();

    public ReminderList() {

    }

    public ReminderList(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                reminders.add(new UserProfile(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException when i is negative or not below the list size.
     */
    public UserProfile getProfile(int i) {
        return reminders.get(i);
    }

    public ArrayList<UserProfile> getProfiles() {
        return reminders;
    }

    public void addProfile(UserProfile profile) {
        reminders.add(profile);
    }

    public void reset() {
        // This installs a new list, so a list returned earlier by getProfiles no longer sees
        // later changes.
        reminders = new ArrayList<>();
    }

    /**
     * Removes only the first element equal to profile by UserProfile.equals, and does nothing when
     * none matches.
     */
    public void removeProfile(UserProfile profile) {
        reminders.remove(profile);
    }
}
