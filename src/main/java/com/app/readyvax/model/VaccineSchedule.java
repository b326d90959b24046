/*
 * Vaccine schedule built either from a JSON string holding "Upcoming", "Taken", "Overdue" and
 * "vaccine_range" arrays, or from a bare JSONArray that fills only the range list. While the range
 * list is filled, each item's age range is added to vaccineNames once, in first-seen order, and
 * getAgeRanges returns that list. Both parsing constructors call reset first, so every list is
 * empty rather than null when parsing fails.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccineSchedule implements Serializable {
    /**
     * All five lists are null until reset runs, so the no-arg constructor leaves every getter
     * returning null.
     */
    ArrayList<VaccineItem> vaccineRange = null;
    ArrayList<String> vaccineNames = null;
    ArrayList<VaccineItem> taken = null;
    ArrayList<VaccineItem> upcoming = null;
    ArrayList<VaccineItem> overdue = null;

    public VaccineSchedule() {

    }

    public VaccineSchedule(String object) {
        this();
        reset();
        try {
            // An invalid string throws here, and the outer catch leaves all lists empty.
            JSONObject jsonObject = new JSONObject(object);
            // getJSONArray throws when a key is missing or isn't an array. The outer catch then
            // skips that section and all later ones in the order Upcoming, Taken, Overdue,
            // vaccine_range, so a missing "Taken" keeps the upcoming items but leaves the other
            // three lists empty.
            JSONArray jsonArray = jsonObject.getJSONArray("Upcoming");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    VaccineItem schedule = new VaccineItem(jsonObject1);
                    upcoming.add(schedule);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray jsonArray2 = jsonObject.getJSONArray("Taken");
            for (int i = 0; i < jsonArray2.length(); i++) {
                try {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                    VaccineItem schedule = new VaccineItem(jsonObject2);
                    taken.add(schedule);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray jsonArray3 = jsonObject.getJSONArray("Overdue");
            for (int i = 0; i < jsonArray3.length(); i++) {
                try {
                    JSONObject jsonObject3 = jsonArray3.getJSONObject(i);
                    VaccineItem schedule = new VaccineItem(jsonObject3);
                    overdue.add(schedule);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray jsonArray4 = jsonObject.getJSONArray("vaccine_range");
            for (int i = 0; i < jsonArray4.length(); i++) {
                try {
                    JSONObject jsonObject4 = jsonArray4.getJSONObject(i);
                    VaccineItem schedule = new VaccineItem(jsonObject4);
                    vaccineRange.add(schedule);
                    // contains compares with equals, so repeated age ranges are recorded once:
                    // items with ranges "A", "A", "B" give three range items and the names ["A",
                    // "B"].
                    if (!vaccineNames.contains(schedule.getAgeRange())) {
                        vaccineNames.add(schedule.getAgeRange());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills only the range list and the age-range names; taken, upcoming and overdue stay empty
     * lists because of reset.
     */
    public VaccineSchedule(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VaccineItem schedule = new VaccineItem(jsonObject);
                vaccineRange.add(schedule);
                if (!vaccineNames.contains(schedule.getAgeRange())) {
                    vaccineNames.add(schedule.getAgeRange());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<VaccineItem> getVaccineRange() {
        return vaccineRange;
    }

    /**
     * Replaces all five lists with new empty ones, so lists returned earlier by the getters no
     * longer see later changes.
     */
    public void reset() {
        vaccineRange = new ArrayList<>();
        vaccineNames = new ArrayList<>();
        taken = new ArrayList<>();
        upcoming = new ArrayList<>();
        overdue = new ArrayList<>();
    }

    public ArrayList<String> getAgeRanges() {
        return vaccineNames;
    }

    public ArrayList<VaccineItem> getTaken() {
        return taken;
    }

    public ArrayList<VaccineItem> getUpcoming() {
        return upcoming;
    }

    public ArrayList<VaccineItem> getOverdue() {
        return overdue;
    }
}
