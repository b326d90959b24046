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
        JSONObject versions = json.getJSONArray("data").getJSONObject(0);
        resources = versions.optInt("resources");
        commonQuestions = versions.optInt("common_questions");
        alerts = versions.optInt("alerts");
        diseases = versions.optInt("diseases");
        vaccines = versions.optInt("vaccines");
        vaccineBrands = versions.optInt("vaccine_brands");
    }

    /** Resources version. */
    public int a() { return resources; }

    /** Common questions version. */
    public int b() { return commonQuestions; }

    /** Alerts version. */
    public int c() { return alerts; }

    /** Diseases version. */
    public int d() { return diseases; }

    /** Vaccines version. */
    public int e() { return vaccines; }

    /** Vaccine brands version. */
    public int f() { return vaccineBrands; }
}
