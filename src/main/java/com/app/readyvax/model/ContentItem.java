/*
 * A Gson-mapped item read from the JSON keys "title" and "content". When a key is absent, content
 * stays "" while title stays null.
 */
package com.app.readyvax.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentItem {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content = "";

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

}
