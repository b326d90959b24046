/*
 * List of Tutorial objects built from a JSONArray, with one entry for each element that is a JSON
 * object.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialList implements Serializable {
    ArrayList<Tutorial> tutorials;

    /**
     * The list stays null, so getTutorials returns null until reset is called.
     */
    public TutorialList() {

    }

    public TutorialList(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                tutorials.add(new Tutorial(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Tutorial> getTutorials() {
        return tutorials;
    }

    public void reset() {
        tutorials = new ArrayList<>();
    }
}
