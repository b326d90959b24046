/*
 * Tutorial read from a JSONObject, where each known key is copied only when present and missing
 * keys keep their defaults. The "keyword" text is also split into the keywords array, which is
 * returned by getKeywords.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tutorial implements Serializable {
    private int identifier = 0;
    private String detail = "";
    private String keyword = "";
    private String videoUrl = "";
    private String name = "";
    private String role = "";
    private String externalUrl = "";
    /**
     * Stays null unless "keyword" is present, so getKeywords can return null.
     */
    private String[] keywords;

    public Tutorial(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id")) {
                identifier = jsonObject.getInt("id");
            }
            if (jsonObject.has("detail")) {
                detail = jsonObject.getString("detail");
            }
            if (jsonObject.has("keyword")) {
                keyword = jsonObject.getString("keyword");
                // split takes a regex and cuts only at the two-character sequence "/,", not at a
                // plain comma: "flu/,shots" gives ["flu", "shots"], while "flu, shots" gives the
                // single element "flu, shots". Trailing empty strings are dropped.
                keywords = keyword.split("/,");
            }
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("video_url")) {
                videoUrl = jsonObject.getString("video_url");
            }
            if (jsonObject.has("role")) {
                role = jsonObject.getString("role");
            }
            if (jsonObject.has("external_url")) {
                externalUrl = jsonObject.getString("external_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getIdentifier() {
        return identifier;
    }

    public String getDetail() {
        return detail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String[] getKeywords() {
        return keywords;
    }
}
