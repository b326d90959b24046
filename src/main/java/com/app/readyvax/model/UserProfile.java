/*
 * Holds a user's account fields and the details of the selected sub-profile. They are filled from
 * a JSON object whose snake_case keys map one to one onto the fields. Each key is read only when
 * present, so absent keys keep the defaults: 0 for ids, role and age, "" for text, and 1 for the
 * parent and adult flags. The no-argument constructor keeps every default. Implementing
 * Serializable lets an instance be written with Java object serialization.
 */
package com.app.readyvax.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {
    private int userId = 0;
    private String name = "";
    private String email = "";
    private int roleId = 0;
    private String activationKey = "";
    private String activatedOn = "";
    private String recoverPasswordKey = "";
    private String lastLoggedIn = "";
    private String rememberToken = "";
    private String createdAt = "";
    private String updatedAt = "";
    private int subProfileId = 0;
    private String subProfileName = "";
    private String subProfileGender = "";
    private String subProfileDateOfBirth = "";
    /**
     * These flags are ints, not booleans, and both are 1 when the JSON lacks them.
     */
    private int subProfileIsParent = 1;
    private int subProfileIsAdult = 1;

    /**
     * ageYear and ageMonth come straight from "age_year" and "age_month". No age is computed from
     * the date of birth here.
     */
    private int ageYear = 0;
    private int ageMonth = 0;

    public UserProfile(){}

    /**
     * Keys are read in a fixed order inside one try block, so a value that cannot be converted
     * stops parsing at that key. For {"user_id":"abc","name":"x"}, getInt throws, userId stays 0,
     * and name is never read, so it stays "". A numeric string such as "5" is accepted by getInt
     * and becomes 5.
     */
    public UserProfile(JSONObject userInfo){
        try {
            if (userInfo.has("user_id"))
                this.userId = userInfo.getInt("user_id");
            if (userInfo.has("name"))
                this.name = userInfo.getString("name");
            if (userInfo.has("email"))
                this.email = userInfo.getString("email");
            if (userInfo.has("role_id"))
                this.roleId = userInfo.getInt("role_id");
            if (userInfo.has("activation_key"))
                this.activationKey = userInfo.getString("activation_key");
            if (userInfo.has("activated_on"))
                this.activatedOn = userInfo.getString("activated_on");
            if (userInfo.has("recover_password_key"))
                this.recoverPasswordKey = userInfo.getString("recover_password_key");
            if (userInfo.has("last_logged_in"))
                this.lastLoggedIn = userInfo.getString("last_logged_in");
            if (userInfo.has("remember_token"))
                this.rememberToken = userInfo.getString("remember_token");
            if (userInfo.has("created_at"))
                this.createdAt = userInfo.getString("created_at");
            if (userInfo.has("updated_at"))
                this.updatedAt = userInfo.getString("updated_at");
            if (userInfo.has("sub_profile_id"))
                this.subProfileId = userInfo.getInt("sub_profile_id");
            if (userInfo.has("sub_profile_name"))
                this.subProfileName = userInfo.getString("sub_profile_name");
            if (userInfo.has("sub_profile_gender"))
                this.subProfileGender = userInfo.getString("sub_profile_gender");
            if (userInfo.has("sub_profile_date_of_birth"))
                this.subProfileDateOfBirth = userInfo.getString("sub_profile_date_of_birth");
            if (userInfo.has("sub_profile_is_parent"))
                this.subProfileIsParent = userInfo.getInt("sub_profile_is_parent");
            if (userInfo.has("sub_profile_is_adult"))
                this.subProfileIsAdult = userInfo.getInt("sub_profile_is_adult");
            if (userInfo.has("age_year"))
                this.ageYear = userInfo.getInt("age_year");
            if (userInfo.has("age_month"))
                this.ageMonth = userInfo.getInt("age_month");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserId(){ return  userId; }
    public String getName() { return name; }
    public int getSubProfileId() {return subProfileId; }
    public String getSubProfileName() { return subProfileName; }
    public String getSubProfileGender() { return subProfileGender; }
    public String getSubProfileDateOfBirth() { return subProfileDateOfBirth; }
    public int getSubProfileIsParent() { return subProfileIsParent; }
    public int getSubProfileIsAdult() { return subProfileIsAdult; }

}
