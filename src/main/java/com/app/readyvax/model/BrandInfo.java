/*
 * Parsed once from JSON. optString gives "" for an absent key, so each link getter returns ""
 * rather than null when the server leaves a page out. The constructor always overwrites the field
 * defaults.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A vaccine brand with its ACIP, CDC and FDA pages; a missing link is "".
 */
public class BrandInfo implements Serializable {
    private String name = "";
    private String acipUrl = "";
    private String cdcUrl = "";
    private String fdaUrl = "";

    public BrandInfo(JSONObject brandInfo) {
        name = brandInfo.optString("name");
        acipUrl = brandInfo.optString("acip_url");
        cdcUrl = brandInfo.optString("cdc_url");
        fdaUrl = brandInfo.optString("fda_url");
    }

    public String getName() { return name; }
    public String getAcipUrl() { return acipUrl; }
    public String getCdcUrl() { return cdcUrl; }
    public String getFdaUrl() { return fdaUrl; }
}
