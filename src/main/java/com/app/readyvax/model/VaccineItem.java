/*
 * Reads a fixed set of snake_case keys into typed fields, each guarded by has() so only present
 * keys overwrite the defaults. The object is Serializable, so it can travel inside a
 * VaccineSchedule in intent extras. Its only mutable state after construction is the taken flag,
 * which ActivityVisitSelection copies between entries by vaccine id.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vaccine entry of a schedule, built from a JSON object. Any key that is absent leaves its
 * field at the default declared here.
 */
public class VaccineItem implements Serializable {
    private int vaccineId = 0;
    private boolean taken = false;
    private String vaccineName = "";
    private String detail = "";
    private String ageRange = "";
    private int fromYear = 0;
    private int fromMonth = 0;
    private int toYear = 0;
    private int toMonth = 0;
    /**
     * Selects the vaccine group: ActivityVisitSelection filters entries on it with the values 0, 1
     * or 2.
     */
    private int recommendation = 0;
    private int availabilityFromYear = 0;
    private int availabilityFromMonth = 0;
    private int availabilityToYear = 0;
    private int availabilityToMonth = 0;
    /**
     * Defaults to 1, not 0, when "is_detail" is absent.
     */
    private int detailLevel = 1;
    private String ageRangeLabel = "";
    private String multipleVisits = "";

    /**
     * A JSONException, such as a string where an int is expected, stops parsing at that key.
     * Fields read before it keep their values, later ones keep their defaults, and the exception
     * is only printed, never thrown.
     */
    public VaccineItem(JSONObject vaccineInfo) {
        // Keys are read in this order, so a bad value cuts off every later key. For example, a
        // non-numeric "from_month" keeps id, name, detail, recommendation, age_range and
        // from_year. from_month and every later field, the taken flag and detailLevel keep their
        // defaults of 0, "", false and 1.
        try {


            if (vaccineInfo.has("id"))
                this.vaccineId = vaccineInfo.getInt("id");
            if (vaccineInfo.has("name"))
                this.vaccineName = vaccineInfo.getString("name");
            if (vaccineInfo.has("detail"))
                this.detail = vaccineInfo.getString("detail");
            if (vaccineInfo.has("recommendation"))
                this.recommendation = vaccineInfo.getInt("recommendation");
            if (vaccineInfo.has("age_range"))
                this.ageRange = vaccineInfo.getString("age_range");
            if (vaccineInfo.has("from_year"))
                this.fromYear = vaccineInfo.getInt("from_year");
            if (vaccineInfo.has("from_month"))
                this.fromMonth = vaccineInfo.getInt("from_month");
            if (vaccineInfo.has("to_year"))
                this.toYear = vaccineInfo.getInt("to_year");
            if (vaccineInfo.has("to_month"))
                this.toMonth = vaccineInfo.getInt("to_month");
            if (vaccineInfo.has("availability_from_year"))
                this.availabilityFromYear = vaccineInfo.getInt("availability_from_year");
            if (vaccineInfo.has("availability_from_month"))
                this.availabilityFromMonth = vaccineInfo.getInt("availability_from_month");
            if (vaccineInfo.has("availability_to_year"))
                this.availabilityToYear = vaccineInfo.getInt("availability_to_year");
            if (vaccineInfo.has("availability_to_month"))
                this.availabilityToMonth = vaccineInfo.getInt("availability_to_month");
            // Reads "age_range" a second time, so ageRangeLabel always equals ageRange.
            if (vaccineInfo.has("age_range"))
                this.ageRangeLabel = vaccineInfo.getString("age_range");
            if (vaccineInfo.has("multiple_visits"))
                this.multipleVisits = vaccineInfo.getString("multiple_visits");
            // Any nonzero value counts as taken, so 2 gives true. If the key is absent, taken
            // stays false.
            if (vaccineInfo.has("is_taken")) {
                if (vaccineInfo.getInt("is_taken") == 0) {
                    this.taken = false;
                } else {
                    this.taken = true;
                }
            }
            if (vaccineInfo.has("is_detail"))
                this.detailLevel = vaccineInfo.getInt("is_detail");


        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Used as the match key when taken flags are merged; it is 0 when "id" was absent or could not
     * be read.
     */
    public int getVaccineId() {
        return vaccineId;
    }

    /**
     * The only setter; every other field is fixed once the constructor returns.
     */
    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public String getMultipleVisits() {
        return multipleVisits;
    }

    public boolean isTaken() {
        return taken;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public String getDetail() {
        return detail;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public int getFromYear() {
        return fromYear;
    }

    public int getFromMonth() {
        return fromMonth;
    }

    public int getRecommendation() {
        return recommendation;
    }

    public int getToYear() {
        return toYear;
    }

    public int getToMonth() {
        return toMonth;
    }

    /**
     * Stays 1 unless "is_detail" was present and read; a failure at any earlier key also leaves it
     * at 1.
     */
    public int getDetailLevel() {
        return detailLevel;
    }

    //Availability
    public int getAvailabilityFromYear() {
        return availabilityFromYear;
    }

    public int getAvailabilityFromMonth() {
        return availabilityFromMonth;
    }

    public int getAvailabilityToYear() {
        return availabilityToYear;
    }

    public int getAvailabilityToMonth() {
        return availabilityToMonth;
    }


}
