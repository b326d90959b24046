/*
 * Holds the descriptive fields of one vaccine. They are filled either from a name and id alone or
 * from a JSON object with keys such as "brand_name" and "who_should_get". The JSON constructor
 * copies each key only when it is present, so missing text fields stay "" and the id stays 0. The
 * "keyword" text is also split into the keywords array.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VaccineDetail implements Serializable {
    private int vaccineId = 0;
    private String brandName = "";
    private String detail = "";
    private String safety = "";
    private String keywordText = "";
    private String videoUrl = "";
    private String recommendation = "";
    private String name = "";
    private String role = "";
    private String whoShouldGet = "";
    private String vaccineTypeName = "";

    private String summary = "";
    /**
     * Stays null unless the JSON had a "keyword" key, which includes every object built with the
     * name-and-id constructor.
     */
    private String[] keywords;

    /**
     * Only name and vaccineId are set here, and every other text field keeps its "" default.
     */
    public VaccineDetail(String name, int vaccineId) {
        this.name = name;
        this.vaccineId = vaccineId;
    }

    public VaccineDetail(JSONObject vaccineInfo) {
        // All reads share one try block, so a failed conversion, such as a non-numeric "id", stops
        // at that key. The later fields then keep their defaults.
        try {

            if (vaccineInfo.has("id"))
                this.vaccineId = vaccineInfo.getInt("id");
            if (vaccineInfo.has("brand_name"))
                this.brandName = vaccineInfo.getString("brand_name");
            if (vaccineInfo.has("detail"))
                this.detail = vaccineInfo.getString("detail");
            if (vaccineInfo.has("keyword")) {
                this.keywordText = vaccineInfo.getString("keyword");
                // split takes a regular expression, here the two-character sequence "/,".
                // "Flu/,Fever" gives ["Flu", "Fever"], while text without that sequence gives a
                // one-element array holding the whole text.
                this.keywords = this.keywordText.split("/,");
            }

            if (vaccineInfo.has("name"))
                this.name = vaccineInfo.getString("name");
            if (vaccineInfo.has("recommendation"))
                this.recommendation = vaccineInfo.getString("recommendation");
            if (vaccineInfo.has("safety"))
                this.safety = vaccineInfo.getString("safety");
            if (vaccineInfo.has("video_url"))
                this.videoUrl = vaccineInfo.getString("video_url");
            if (vaccineInfo.has("role"))
                this.role = vaccineInfo.getString("role");
            if (vaccineInfo.has("who_should_get"))
                this.whoShouldGet = vaccineInfo.getString("who_should_get");
            if (vaccineInfo.has("vaccine_type_name"))
                this.vaccineTypeName = vaccineInfo.getString("vaccine_type_name");


        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public int getVaccineId() {
        return vaccineId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDetail() {
        return detail;
    }

    public String getSafety() {
        return safety;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getWhoShouldGet() { return whoShouldGet; }

    public String getVaccineTypeName() { return vaccineTypeName; }

    public String[] getKeywords() {
        return keywords;
    }


}
