/*
 * Registers this device for push alerts each time the messaging token is refreshed. onTokenRefresh
 * reads the new token. buildPayload pairs the token with the device's ANDROID_ID and the type
 * "android" in a JSON string, and RegisterDeviceTask posts that string to the "alerts/createfcm"
 * endpoint on a pool thread. When the request finishes, the outcome is saved as a boolean under
 * "regId" in the "OAUTH_PREF" preferences. It is also broadcast as a "getRecords" intent whose
 * "check" extra is "1" for a registered device and "0" for a failure.
 */
package com.app.readyvax.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.app.readyvax.FrontEngine;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Holds the ANDROID_ID read by buildPayload and is overwritten on each token refresh.
     */
    private String deviceId = "";
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String refreshedToken) {
        String payload = buildPayload(refreshedToken);
        // The thread-pool executor lets this request run beside other AsyncTasks instead of
        // waiting in the default serial queue. The array carries the endpoint path first and the
        // JSON body second, which sendRequest reads as params[0] and params[1].
        new RegisterDeviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"alerts/createfcm", payload});
    }

    private class RegisterDeviceTask extends AsyncTask {

        /**
         * sendRequest fills these fields on the background thread, and onPostExecute reads them
         * after the background work ends. code stays "" unless a success body parses.
         */
        String status = "";
        String result = "";
        JSONObject response;
        JSONArray messages;
        String code = "";

        protected String sendRequest(String... params) {
            String[] headers = new String[]{"Content-Type", "application/json"};
            HashMap<String, String> apiResponse = FrontEngine.getInstance().postRequest(params[0], params[1], headers, getApplicationContext());
            // status is "errorConnection", "error" or some other value. Only that last case reads
            // the body, which must have the shape {"success":{"code":...,"messages":[...]}} to
            // parse.
            status = apiResponse.get("status");
            if (status.equals("errorConnection"))
                result = "errorConnection";
            else if (status.equals("error"))
                result = "error";
            else {
                result = apiResponse.get("data");
                try {
                    response = new JSONObject(result).getJSONObject("success");
                    code = response.getString("code");
                    messages = response.getJSONArray("messages");
                    result = "success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "error";
                }
            }
            Log.e("status", status);
            Log.e("response", result);
            // The method returns status, not result, so onPostExecute decides first on the
            // transport status and then on code. result is only logged.
            return status;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object t) {
            super.onPostExecute(t);
            String status = (String) t;
            // Registration is saved as true only when the status is "success" and the code is
            // "200". Any other code, or a body that did not parse, is stored and announced as a
            // failure.
            if (status.equals("success")) {
                if (code.equals("200")) {
                    Log.e("device id ","send device id to sever");
                    saveRegistrationState(true);
                    notifyRecordsChanged(getApplication(), "1");
                } else {
                    saveRegistrationState(false);
                    notifyRecordsChanged(getApplication(), "0");
                }
            } else if (status.equals("errorConnection") || status.equals("error")) {
                saveRegistrationState(false);
                notifyRecordsChanged(getApplication(), "0");
            }


        }
    }

    private void saveRegistrationState(boolean state) {
        // commit writes synchronously, so the flag is stored before onPostExecute sends its
        // broadcast.
        SharedPreferences settings = getSharedPreferences("OAUTH_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putBoolean("regId", state);
        prefEditor.commit();
    }

    private String buildPayload(String token) {
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("Device Id", "" + deviceId);
        JSONObject payload = new JSONObject();
        try {
            payload.put("server_token", token);
            payload.put("device_id", deviceId);
            payload.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload.toString();
    }


    public void notifyRecordsChanged(Context context, String check) {

        Intent intent = new Intent("getRecords");

        intent.putExtra("check", check);
        // Adding an empty Bundle leaves the extras unchanged, so "check" is the only value
        // receivers get.
        intent.putExtras(new Bundle());
        context.sendBroadcast(intent);

    }

}
