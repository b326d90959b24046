/*
 * List of VaccineDetail objects built from a JSONArray, with one entry for each element that is a
 * JSON object.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionList implements Serializable {
    ArrayList<VaccineDetail> questions;

    /**
     * The list stays null, so getQuestions returns null until reset is called.
     */
    public QuestionList() {

    }

    public QuestionList(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                questions.add(new VaccineDetail(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<VaccineDetail> getQuestions() {
        return questions;
    }

    public void reset() {
        questions = new ArrayList<>();
    }

}
