/*
 * Notification read from a JSONObject, where each known key is copied only when present and a
 * missing key leaves the field's default of 0 or "". It is Serializable, so a whole instance can
 * be put in a Bundle or Intent extra. Apart from setRole, the fields are fixed after construction
 * and read through getters.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable {
    private int identifier = 0;
    private String type = "";
    private String alertMessage = "";
    private String internalLinkName = "";
    private String detail = "";
    private String internalLinkType = "";
    private String externalUrl = "";
    private String disablePushNotification = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String role = "";
    private String name = "";

    public Notification(JSONObject jsonObject) {
        try {
            // has() guards each read, so a missing key never throws. getInt still throws
            // JSONException when "id" is present but can't be read as a number.
            if (jsonObject.has("id")) {
                identifier = jsonObject.getInt("id");
            }
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            if (jsonObject.has("alert_message")) {
                alertMessage = jsonObject.getString("alert_message");
            }
            if (jsonObject.has("detail")) {
                detail = jsonObject.getString("detail");
            }
            if (jsonObject.has("disable_push_notification")) {
                disablePushNotification = jsonObject.getString("disable_push_notification");
            }
            if (jsonObject.has("external_url")) {
                externalUrl = jsonObject.getString("external_url");
            }
            if (jsonObject.has("internal_link_name")) {
                internalLinkName = jsonObject.getString("internal_link_name");
            }
            if (jsonObject.has("internal_link_type")) {
                internalLinkType = jsonObject.getString("internal_link_type");
            }
            if (jsonObject.has("created_at")) {
                createdAt = jsonObject.getString("created_at");
            }
            if (jsonObject.has("role")) {
                role = jsonObject.getString("role");
            }
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("updated_at")) {
                updatedAt = jsonObject.getString("updated_at");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getType() {
        return type;
    }

    /**
     * The only setter, so role can be changed after parsing; every other field keeps its parsed
     * value.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getInternalLinkName() {
        return internalLinkName;
    }

    public String getDetail() {
        return detail;
    }

    public String getInternalLinkType() {
        return internalLinkType;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

}
