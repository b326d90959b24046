/*
 * Runs the launch screen. It gets the Firebase messaging token and the device ID, registers the
 * token with the server once, fetches per-list version numbers, downloads each list whose version
 * changed and caches it to a file, then opens the next screen. Control goes from the network check
 * in onCreate to DeviceTokenTask while registration is still pending, then to VersionCheckTask,
 * which starts up to six download tasks and the navigation poll. The tasks share six loaded flags,
 * each set on the main thread, and the poll navigates once all six are true. Stored versions and
 * cached files let an offline launch reuse what an earlier online launch saved.
 */
package com.app.readyvax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.model.ProductList;
import com.app.readyvax.model.QuestionList;
import com.app.readyvax.model.TutorialList;
import com.app.readyvax.model.VersionInfo;
import com.app.readyvax.util.FileStore;
import com.app.readyvax.util.NetworkChecker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.NotSerializableException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends BaseActionBarFragmentActivity {
    TextView splashText;
    ProgressBar progressBar;
    Timer timer;
    /**
     * There is one flag per list. Each is set true on the main thread: in
     * VersionCheckTask.onPostExecute when the list is current, or in its download task's
     * onPostExecute whether or not the download worked. navigated keeps the poll from opening the
     * next screen more than once.
     */
    boolean vaccinesLoaded = false, vaccineBrandsLoaded = false, diseasesLoaded = false, alertsLoaded = false, resourcesLoaded = false, commonQuestionsLoaded = false, navigated = false;
    /**
     * getToken can return null before Firebase has issued a token, so every use checks for both
     * null and empty.
     */
    String serverToken = "";
    /**
     * This is the version-check endpoint, built in onCreate from the base API URL and reused when
     * the connectivity broadcast restarts the check.
     */
    public String logListUrl = "";
    String deviceId;
    /**
     * Read for the registration flag, the saved role index, terms acceptance and the stored list
     * versions.
     */
    public SharedPreferences prefs;

    /**
     * Listens for the "getRecords" broadcast. The extra "check" set to "1" restarts the version
     * check, "0" shows the network dialog, and a missing or other value does nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("check") != null) {
                if (intent.getStringExtra("check").equals("1")) {
                    // A second version check can run beside one already started; navigated still
                    // limits navigation to one start.
                    new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logListUrl);
                } else if (intent.getStringExtra("check").equals("0")) {
                    FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        timer = new Timer();
        // ANDROID_ID is shared with FrontEngine here and read again in buildRegistrationBody.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FrontEngine.getInstance().deviceId = deviceId;
        // This may be null or empty at this point; the network callback below decides what to do
        // in each case.
        serverToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Server token", "" + serverToken);
        // This is the same "OAUTH_PREF" file that saveRegistrationState
        // writes, so the "regId" read below sees the stored registration state.
        prefs = getSharedPreferences("OAUTH_PREF", MODE_PRIVATE);
        FrontEngine.timeZone = Calendar.getInstance().getTimeZone();
        // Restores the role chosen last time, or index 0 when none was saved, and hands it to the
        // shared state's role filter.
        FrontEngine.selectedRoleIndex = prefs.getInt("SELECTED_MENU_POSITION", 0);
        sharedState.setRoleFilter(FrontEngine.selectedRoleIndex);
        // This endpoint returns the version numbers that VersionCheckTask compares with the stored
        // ones.
        logListUrl = FrontEngine.baseApiUrl + "log/list";
        splashText = (TextView) findViewById(R.id.splash_txt);
        splashText.setTypeface(regularTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        // SRC_ATOP tints the spinner red while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // Connected with a token: register first if regId is false, otherwise go straight to the
        // version check. Connected without a token: nothing starts here and the spinner stays
        // until a broadcast restarts the check. Offline with a token: run the version check anyway
        // so it falls back to the cached versions. Offline without a token: show the dialog and
        // hide the spinner.
        NetworkChecker.getInstance().checkAsync(this, new NetworkChecker.ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (isConnected) {
                    if (serverToken != null && !serverToken.equals("")) {
                        if (!prefs.getBoolean("regId", false)) {
                            registerDeviceToken();
                        } else {
                            new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logListUrl);
                        }
                    }
                } else {
                    if (serverToken != null && !serverToken.equals("")) {
                        new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logListUrl);
                    } else {
                        FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Cleared each time this screen is created.
        FrontEngine.getInstance().notificationShown = false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the navigation poll, so it cannot start an activity after
        // this one is destroyed.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so a broadcast can restart the version check while this screen
        // is in front.
        registerReceiver(connectivityReceiver, new IntentFilter("getRecords"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the field is then set to null so later onStop calls skip it.
        try {
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            connectivityReceiver = null;
        }
    }

    /**
     * Posts the registration JSON to the path in params[0] with params[1] as the body. On the main
     * thread it records in regId whether registration worked. The value returned is the request
     * status, not the parsed body.
     */
    private class DeviceTokenTask extends AsyncTask<String, String, String> {
        JSONArray messages;
        JSONObject successJson;
        /**
         * These fields are filled on the background thread and read in onPostExecute, which
         * AsyncTask runs only after doInBackground returns.
         */
        String status = "";
        String body = "";
        String code = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json"};
            // The map's "status" is "errorConnection", "error" or some other value; only that last
            // case has its "data" parsed.
            HashMap<String, String> resultMap = FrontEngine.getInstance().postRequest(params[0], params[1], headers, getApplicationContext());
            status = resultMap.get("status");
            if (status.equals("errorConnection")) {
                body = "errorConnection";
            } else {
                if (status.equals("error")) {
                    body = "error";
                } else {
                    body = resultMap.get("data");
                    try {
                        // Expects a body shaped like {"success": {"code": ..., "messages":
                        // [...]}}. A missing "success" or "code" throws JSONException before code
                        // is set, so code stays empty.
                        JSONObject object = new JSONObject(body);
                        successJson = object.getJSONObject("success");
                        code = successJson.getString("code");
                        messages = successJson.getJSONArray("messages");
                        body = "success";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        body = "error";
                    }
                }
            }
            Log.e("status", status);
            Log.e("response", body);
            return status;
        }

        /**
         * Runs on the main thread. A status other than "success", "errorConnection" or "error"
         * leaves regId and the screen unchanged and starts no version check.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A "success" status whose code is not "200", or whose body did not parse and left
            // the code empty, is a failure like the others.
            if (result.equals("success")) {
                if (code.equals("200")) {
                    Log.e("device id ", "send device id to sever");
                    // Registration is marked done only on code 200, so later launches skip it.
                    // The failure paths store false so the next launch tries again.
                    saveRegistrationState(true);
                    new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logListUrl);
                } else {
                    saveRegistrationState(false);
                    FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
                }
            } else if (result.equals("errorConnection")) {
                saveRegistrationState(false);
                FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
            } else if (result.equals("error")) {
                saveRegistrationState(false);
                FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
            }
        }
    }

    /**
     * Fetches the server's list versions and caches them to versionsFile, or reads that cache when
     * the request cannot connect. On the main thread it then compares each version with the stored
     * one to choose which lists to download.
     */
    private class VersionCheckTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        /**
         * Written in doInBackground and read in onPostExecute only when the result is "success",
         * which the background code gives only with a non-null VersionInfo.
         */
        VersionInfo versions;
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Authorization carries FrontEngine.authToken as it stands when the task runs.
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, context);
            // A connection failure falls back to the versions cached by an earlier online run.
            // Only a cache that reads back gives "success"; with no cache, or one that fails to
            // read, the result is "errorNoData", which shows the network dialog.
            if (response.equals("errorConnection")) {
                // Offline: fall back to the cached version info
                if (FrontEngine.versionsFile.exists()) {
                    try {
                        // The cache holds the Gson JSON string of a VersionInfo, written by the
                        // online branch below.
                        String temp = (String) FileStore.readObject(FrontEngine.versionsFile);
                        Gson gson = new Gson();
                        versions = gson.fromJson(temp, VersionInfo.class);
                    } catch (NotSerializableException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result = versions != null ? "success" : "errorNoData";
                } else {
                    result = "errorNoData";
                }
            } else {
                try {
                    json = new JSONObject(response);
                    // An empty object {} counts as no data; any non-empty object is handed to
                    // VersionInfo.
                    if (json.length() > 0) {
                        versions = new VersionInfo(json);
                        // The old cache is deleted before the write, and a failed write is only
                        // logged. The result stays "success" even when nothing was cached for a
                        // later offline start.
                        if (FrontEngine.versionsFile.exists())
                            FrontEngine.versionsFile.delete();
                        try {
                            FileStore.writeObject(new Gson().toJson(versions), FrontEngine.versionsFile);
                        } catch (NotSerializableException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        result = "success";
                    } else {
                        result = "errorNoData";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "errorNoData";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A response that fails to parse as JSON gives "errorNoData", which shows the network
            // dialog like an empty one.
            if (!result.equals("")) {
                if (result.equals("success")) {
                    int resourceVersion = prefs.getInt("VERSION_RESOURCES", -1);
                    int alertsVersion = prefs.getInt("VERSION_ALERTS", -1);
                    int commonQuestionsVersion = prefs.getInt("VERSION_COMMON_QUESTIONS", -1);
                    int diseaseVersion = prefs.getInt("VERSION_DISEASES", -1);
                    int vaccineVersion = prefs.getInt("VERSION_VACCINES", -1);
                    int vaccineBrandVersion = prefs.getInt("VERSION_VACCINE_BRANDS", -1);
                    // Each stored version defaults to -1, so on a first run every list whose
                    // server version differs from -1 is fetched. The new version is committed
                    // before the download starts; a task whose download fails removes it again,
                    // so the next launch fetches that list again.
                    if (versions.getAlertsVersion() != alertsVersion) {
                        preferencesEditor.putInt("VERSION_ALERTS", versions.getAlertsVersion()).commit();
                        new AlertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "alerts/list?pagination=0");
                    } else
                        alertsLoaded = true;
                    // When the vaccine version is unchanged, the cached list is loaded into
                    // FrontEngine instead. A missing or unreadable file is only logged, and
                    // vaccinesLoaded is still set, so navigation is not held back.
                    if (versions.getVaccinesVersion() != vaccineVersion) {
                        preferencesEditor.putInt("VERSION_VACCINES", versions.getVaccinesVersion()).commit();
                        new VaccineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "vaccine/list?pagination=0");
                    } else {
                        if (FrontEngine.vaccinesFile.exists()) {
                            try {
                                String temp = (String) FileStore.readObject(FrontEngine.vaccinesFile);
                                Gson gson = new Gson();
                                QuestionList vaccineList = gson.fromJson(temp, QuestionList.class);
                                FrontEngine.getInstance().setVaccines(vaccineList);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        vaccinesLoaded = true;
                    }
                    // Same pattern as the vaccines, using diseasesFile and setDiseases.
                    if (versions.getDiseasesVersion() != diseaseVersion) {
                        preferencesEditor.putInt("VERSION_DISEASES", versions.getDiseasesVersion()).commit();
                        new DiseaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "disease/list?pagination=0");
                    } else {
                        if (FrontEngine.diseasesFile.exists()) {
                            try {
                                String temp = (String) FileStore.readObject(FrontEngine.diseasesFile);
                                Gson gson = new Gson();
                                QuestionList diseaseList = gson.fromJson(temp, QuestionList.class);
                                FrontEngine.getInstance().setDiseases(diseaseList);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        diseasesLoaded = true;
                    }
                    // Same pattern with vaccinesBrandsFile, read as a ProductList and passed to
                    // setBrands.
                    if (versions.getVaccineBrandsVersion() != vaccineBrandVersion) {
                        preferencesEditor.putInt("VERSION_VACCINE_BRANDS", versions.getVaccineBrandsVersion()).commit();
                        new VaccineBrandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "vaccine-brand/list?pagination=0");
                    } else {
                        if (FrontEngine.vaccinesBrandsFile.exists()) {
                            try {
                                String temp = (String) FileStore.readObject(FrontEngine.vaccinesBrandsFile);
                                Gson gson = new Gson();
                                ProductList brandList = gson.fromJson(temp, ProductList.class);
                                FrontEngine.getInstance().setBrands(brandList);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        vaccineBrandsLoaded = true;
                    }
                    // Resources, like alerts and common questions, are not read from their cache
                    // when current; only the flag is set.
                    if (versions.getResourcesVersion() != resourceVersion) {
                        preferencesEditor.putInt("VERSION_RESOURCES", versions.getResourcesVersion()).commit();
                        new ResourceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "resource/list?pagination=0");
                    } else
                        resourcesLoaded = true;
                    if (versions.getCommonQuestionsVersion() != commonQuestionsVersion) {
                        preferencesEditor.putInt("VERSION_COMMON_QUESTIONS", versions.getCommonQuestionsVersion()).commit();
                        new CommonQuestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine.baseApiUrl + "common-question/list?pagination=0");
                    } else
                        commonQuestionsLoaded = true;
                    // Scheduled after all six decisions, so each list is either already flagged or
                    // has its task running. Example: if only alerts changed, five flags are true
                    // now, and the poll navigates on its first tick after AlertTask.onPostExecute
                    // sets the sixth.
                    scheduleNavigation();
                } else if (result.equals("errorConnection")) {
                } else if (result.equals("errorNoData")) {
                    // Reached when neither the server nor the cache gave versions. The spinner
                    // stays and no navigation is scheduled.
                    FrontEngine.getInstance().showDialog(Splash.this, "Alert", "Please check your network.");
                }
            }
        }
    }

    /**
     * Downloads the alert list, replaces alertsFile with its Gson JSON and returns one of four
     * results. Unlike the vaccine, disease and brand tasks, it does not put the list into
     * FrontEngine.
     */
    private class AlertTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        NotificationList alertList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            // getRequest reports a failed connection as the string "errorConnection", not as an
            // exception.
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    // items stays null when "data" is absent, which gives "error".
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            alertList = new NotificationList(items);
                            if (FrontEngine.alertsFile.exists())
                                FrontEngine.alertsFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(alertList), FrontEngine.alertsFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = "success";
                        } else {
                            // An empty "data" array means the server has no alerts. The stale
                            // cache is removed and the result is "errorNoData", which keeps the
                            // new version stored.
                            if (FrontEngine.alertsFile.exists())
                                FrontEngine.alertsFile.delete();
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    // A body that is not JSON leaves result empty, and onPostExecute treats that
                    // as a failure.
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Set whatever the outcome, so a failed download never holds the poll back.
            alertsLoaded = true;
            // A failed download forgets the stored version, so the next launch fetches the list.
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_ALERTS").commit();
        }
    }

    /**
     * Same flow as AlertTask for the vaccine list, except the parsed list is also set into
     * FrontEngine before caching, so the next screen has it without reading the file.
     */
    private class VaccineTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        QuestionList vaccineList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            vaccineList = new QuestionList(items);
                            FrontEngine.getInstance().setVaccines(vaccineList);
                            if (FrontEngine.vaccinesFile.exists())
                                FrontEngine.vaccinesFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(vaccineList), FrontEngine.vaccinesFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = "success";
                        } else {
                            if (FrontEngine.vaccinesFile.exists())
                                FrontEngine.vaccinesFile.delete();
                            // Empty data deletes the cache but leaves FrontEngine's vaccine list
                            // as it was.
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            vaccinesLoaded = true;
            // A failure here means "errorConnection", "error" when there is no "data" key, or an
            // empty result from a body that is not JSON.
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_VACCINES").commit();
        }
    }

    /**
     * Same flow as VaccineTask for diseases, using setDiseases and diseasesFile; it also logs the
     * raw response.
     */
    private class DiseaseTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        QuestionList diseaseList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    Log.e("Response is", response);
                    JSONObject json = new JSONObject(response);
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            diseaseList = new QuestionList(items);
                            FrontEngine.getInstance().setDiseases(diseaseList);
                            if (FrontEngine.diseasesFile.exists())
                                FrontEngine.diseasesFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(diseaseList), FrontEngine.diseasesFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = "success";
                        } else {
                            if (FrontEngine.diseasesFile.exists())
                                FrontEngine.diseasesFile.delete();
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // As with the other lists, the flag is set even when the download failed.
            diseasesLoaded = true;
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_DISEASES").commit();
        }
    }

    /**
     * Same flow for vaccine brands, parsed as a ProductList and stored through setBrands and
     * vaccinesBrandsFile.
     */
    private class VaccineBrandTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        ProductList brandList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            brandList = new ProductList(items);
                            FrontEngine.getInstance().setBrands(brandList);
                            if (FrontEngine.vaccinesBrandsFile.exists())
                                FrontEngine.vaccinesBrandsFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(brandList), FrontEngine.vaccinesBrandsFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FrontEngine.getInstance().setBrands(brandList);
                            result = "success";
                        } else {
                            if (FrontEngine.vaccinesBrandsFile.exists())
                                FrontEngine.vaccinesBrandsFile.delete();
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            vaccineBrandsLoaded = true;
            // The stored brand version is dropped only when the download failed; an empty list
            // keeps it.
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_VACCINE_BRANDS").commit();
        }
    }

    /**
     * Same flow for resources, parsed as a TutorialList and cached to resourcesFile only; nothing
     * is set in FrontEngine.
     */
    private class ResourceTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        TutorialList resourceList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            resourceList = new TutorialList(items);
                            if (FrontEngine.resourcesFile.exists())
                                FrontEngine.resourcesFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(resourceList), FrontEngine.resourcesFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = "success";
                        } else {
                            if (FrontEngine.resourcesFile.exists())
                                FrontEngine.resourcesFile.delete();
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            resourcesLoaded = true;
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_RESOURCES").commit();
        }
    }

    /**
     * Same flow for common questions, also parsed as a TutorialList, cached to questionsFile and
     * not set in FrontEngine.
     */
    private class CommonQuestionTask extends AsyncTask<String, String, String> {
        String response = "", result = "";
        TutorialList questionList;
        JSONArray items;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest(params[0], headers, Splash.this);
            if (response.equals("errorConnection")) {
                result = "errorConnection";
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data"))
                        items = json.getJSONArray("data");
                    if (items != null) {
                        if (items.length() > 0) {
                            questionList = new TutorialList(items);
                            if (FrontEngine.questionsFile.exists())
                                FrontEngine.questionsFile.delete();
                            try {
                                FileStore.writeObject(new Gson().toJson(questionList), FrontEngine.questionsFile);
                            } catch (NotSerializableException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = "success";
                        } else {
                            if (FrontEngine.questionsFile.exists())
                                FrontEngine.questionsFile.delete();
                            result = "errorNoData";
                        }
                    } else {
                        result = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Last of the six flags the poll waits for.
            commonQuestionsLoaded = true;
            if (!result.equals("success") && !result.equals("errorNoData"))
                preferencesEditor.remove("VERSION_COMMON_QUESTIONS").commit();
        }
    }

    /**
     * commit writes synchronously on the calling thread, here the main thread, so the onCreate
     * check on the next launch sees the new regId.
     */
    private void saveRegistrationState(boolean value) {
        SharedPreferences myPrefs = getSharedPreferences("OAUTH_PREF", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean("regId", value);
        prefsEditor.commit();
    }

    /**
     * Builds the registration JSON from the token, the current ANDROID_ID and the fixed device
     * type "android", refreshing the deviceId field as it goes. If a put throws, the keys added so
     * far are still returned.
     */
    private String buildRegistrationBody(String deviceToken) {
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("Device Id", "" + deviceId);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", deviceToken);
            object.put("device_id", deviceId);
            object.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Starts a poll that fires every 100 ms on the timer thread and hands each check to the main
     * thread, where the six flags are also written.
     */
    public void scheduleNavigation() {
        try {
            // Poll until every list is loaded, then leave the splash screen once
            TimerTask navigationPoll = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // navigated is set before startActivity, so a later tick, or a second
                            // poll started by another version check, does nothing.
                            if (vaccinesLoaded && vaccineBrandsLoaded && diseasesLoaded && alertsLoaded && resourcesLoaded && commonQuestionsLoaded && !navigated) {
                                navigated = true;
                                // The default is false, so a first launch, or any user who has not
                                // accepted the terms, goes to TermsActivity.
                                boolean termsAccepted = prefs.getBoolean("IS_ACCEPT_TERMS", false);
                                Intent intent;
                                if (termsAccepted)
                                    intent = new Intent(Splash.this, MainActivity.class);
                                else
                                    intent = new Intent(Splash.this, TermsActivity.class);
                                startActivity(intent);
                                Splash.this.finish();
                                // Called right after startActivity and finish to replace the
                                // default transition with the slide animation.
                                Splash.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    });
                }
            };
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, as
            // onDestroy does; that exception is caught and only logged.
            timer.schedule(navigationPoll, 0, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a token. Otherwise it posts the registration body to "alerts/createfcm"
     * in the background, and DeviceTokenTask moves on to the version check after a code 200 reply.
     */
    public void registerDeviceToken() {
        if (serverToken != null && !serverToken.equals("")) {
            String body = buildRegistrationBody(serverToken);
            new DeviceTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "alerts/createfcm", body);
        }
    }
}
