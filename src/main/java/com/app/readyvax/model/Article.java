/*
 * Article with an id, title and content, filled either by Gson through the Expose and
 * SerializedName mappings or by the JSONObject constructor.
 */
package com.app.readyvax.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Article {

    @Expose
    @SerializedName("id")
    public Integer identifier;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("content")
    public String content;

    public Article(JSONObject jsonObject) {
        // optInt gives 0 for a missing or non-numeric "id", and optString gives "" for a missing
        // key, so this constructor never leaves a field null.
        setIdentifier(jsonObject.optInt("id"));
        setTitle(jsonObject.optString("title"));
        setContent(jsonObject.optString("content"));
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
