/*
 * Keeps one int per list from the server's version log, so the caller can compare each against its
 * stored copy.
 */
package com.app.readyvax.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's version of each synced list, read from the first object of log/list's "data".
 * A list is fetched again when its version differs from the stored one.
 */
public class VersionInfo {
    int resources, commonQuestions, alerts, diseases, vaccines, vaccineBrands;

    public VersionInfo(JSONObject json) throws JSONException {
        // Throws JSONException when "data" is missing or not an array, or when the array is empty,
        // so a response with no entries fails construction.
        JSONObject versions = json.getJSONArray("data").getJSONObject(0);
        // optInt gives 0 for an absent key, so a list the server omits reads as version 0.
        resources = versions.optInt("resources");
        commonQuestions = versions.optInt("common_questions");
        alerts = versions.optInt("alerts");
        diseases = versions.optInt("diseases");
        vaccines = versions.optInt("vaccines");
        vaccineBrands = versions.optInt("vaccine_brands");
    }

    public int getResourcesVersion() { return resources; }

    public int getCommonQuestionsVersion() { return commonQuestions; }

    public int getAlertsVersion() { return alerts; }

    public int getDiseasesVersion() { return diseases; }

    public int getVaccinesVersion() { return vaccines; }

    public int getVaccineBrandsVersion() { return vaccineBrands; }
}
