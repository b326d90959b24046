/*
 * Holds one process-wide instance that screens use to pass selections, the signed-in user, profile
 * lists and the vaccine schedule to each other, plus static cache file locations set by init.
 * Every HTTP call goes through one private request method that returns a map. getRequest and
 * deleteRequest keep only its body, while postRequest returns the whole map. init must run before
 * the first getInstance, because the instance's URL fields are built from baseApiUrl when the
 * object is constructed.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.app.readyvax.dialog.MessageDialog;
import com.app.readyvax.model.Answer;
import com.app.readyvax.model.Notification;
import com.app.readyvax.model.ProductList;
import com.app.readyvax.model.QuestionList;
import com.app.readyvax.model.ReminderList;
import com.app.readyvax.model.Tutorial;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.model.VaccineDetail;
import com.app.readyvax.model.VaccineSchedule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's one shared engine: the HTTP client for the API, its URLs, the cache files and the
 * state that screens hand to each other.
 */
public class FrontEngine {
    /**
     * init replaces it; getInstance only creates one when none exists.
     */
    static FrontEngine instance;

    /**
     * The API base comes from the "readyvax.api" system property; every URL below derives from it.
     */
    public static String baseApiUrl, postBaseUrl;
    public static String authToken = System.getProperty("readyvax.token", "");
    /**
     * These three are evaluated when an instance is constructed. An instance made while baseApiUrl
     * is still null gets the text "null" in front of the path, and later changes to baseApiUrl
     * don't reach these fields.
     */
    public String termsUrl = baseApiUrl + "page/terms";
    public String sideEffectListUrl = baseApiUrl + "sideeffect/list?page=";
    public String vaccineListUrl = baseApiUrl + "adversevaccine/list?page=";

    /**
     * Static, so they stay set when a later init replaces the instance. termsFile, by contrast, is
     * per instance and is set only on the instance init creates.
     */
    public static File versionsFile, vaccinesFile, diseasesFile, vaccinesBrandsFile, alertsFile, resourcesFile,
            questionsFile, userFile, profilesFile, immunizationListFile, disclaimerFile;
    public File termsFile;

    public static TimeZone timeZone = TimeZone.getDefault();
    public static int selectedRoleIndex = 0;
    public static String userType = "all";
    public static boolean isFullScreen = false;
    public static int highlightedProfilePosition = -1;
    public static String immunizationScreenName = "AdversEventImmunizationActivity";

    public String deviceId;
    public boolean notificationShown, adverseEventActive, alertsVisible;
    public String sideEffectId;
    public ImageView videoPlaceholder;
    /**
     * Maps a vaccine id to its taken value; putTaken overwrites any earlier value for the same id.
     */
    public HashMap<Integer, Integer> takenByVaccineId = new HashMap<>();

    private QuestionList vaccines, diseases;
    private ProductList brands;
    private VaccineDetail selectedDetail;
    private Tutorial selectedTutorial;
    private Notification selectedAlert;
    private UserProfile user;
    /**
     * Starts as an empty list rather than null, unlike the other held values.
     */
    private ReminderList profiles = new ReminderList();
    private List<Answer> resultList;
    private VaccineSchedule vaccineSchedule;

    public static FrontEngine getInstance() {
        if (instance == null)
            instance = new FrontEngine();
        return instance;
    }

    /**
     * Starts the engine of a new process: the cache files go in the app's files directory.
     */
    public static void init(Context context) {
        // Both bases take the same value; code that needs another post base can change postBaseUrl
        // alone.
        baseApiUrl = postBaseUrl = System.getProperty("readyvax.api", "https://service.example/api/");
        // Created after baseApiUrl is set, so its URL fields include the base.
        instance = new FrontEngine();
        File dir = context.getFilesDir();
        versionsFile = new File(dir, "versions");
        vaccinesFile = new File(dir, "vaccines");
        diseasesFile = new File(dir, "diseases");
        vaccinesBrandsFile = new File(dir, "vaccine_brands");
        alertsFile = new File(dir, "alerts");
        resourcesFile = new File(dir, "resources");
        questionsFile = new File(dir, "questions");
        userFile = new File(dir, "user");
        profilesFile = new File(dir, "profiles");
        immunizationListFile = new File(dir, "immunization_list");
        disclaimerFile = new File(dir, "disclaimer");
        // Set on the new instance rather than statically, since termsFile is an instance field.
        instance.termsFile = new File(dir, "terms");
    }

    /**
     * Returns the body, or "errorConnection" when the server can't be reached.
     */
    public String getRequest(String url, String[] headerPairs, Context context) {
        // The status and code are dropped, so an HTTP error body comes back the same way as a
        // success body. Only a connection failure is recognisable, by "errorConnection". The
        // context argument is not used.
        return request("GET", url, null, headerPairs).get("data");
    }

    public String deleteRequest(String url, String[] headerPairs, Context context) {
        return request("DELETE", url, null, headerPairs).get("data");
    }

    /**
     * Posts json to postBaseUrl + relativePath. "status" is "success" for 2xx, "error" for an HTTP
     * error and "errorConnection" when the server can't be reached; "data" is the body and
     * "code" the HTTP status.
     */
    public HashMap<String, String> postRequest(String relativePath, String json, String[] headerPairs, Context context) {
        // Only POST prefixes the base; GET and DELETE callers pass the full URL.
        return request("POST", postBaseUrl + relativePath, json, headerPairs);
    }

    /**
     * On an IOException the map holds only "status" and "data", so a caller reading "code" gets
     * null.
     */
    private HashMap<String, String> request(String method, String url, String json, String[] headerPairs) {
        HashMap<String, String> result = new HashMap<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // headerPairs holds name, value, name, value and must not be null. An odd last name is
            // skipped: with three items only the first pair is set, because 2 + 1 < 3 fails.
            for (int i = 0; i + 1 < headerPairs.length; i += 2)
                connection.setRequestProperty(headerPairs[i], headerPairs[i + 1]);
            // Only a body makes this an output connection; GET and DELETE pass null and send
            // nothing.
            if (json != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // The input stream throws for 4xx and 5xx, so those codes read the error stream
            // instead. That stream may be null, which gives an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Statuses 300 to 399 read the normal stream but report "error". For example, 404
            // gives status "error", code "404" and the error body as data.
            result.put("status", code < 300 ? "success" : "error");
            result.put("code", String.valueOf(code));
            result.put("data", in == null ? "" : read(in));
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            result.put("status", "errorConnection");
            result.put("data", "errorConnection");
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Bytes are gathered first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads still decodes whole.
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    public void showDialog(Activity activity, String title, String message) {
        // The OK callback is empty, so no step follows the dialog.
        new MessageDialog(activity, title, message, new MessageDialog.Callback() {
            @Override
            public void onOk() {
            }
        }).show();
    }

    /**
     * Returns the live map, so a caller's changes are seen by every other user of the engine.
     */
    public HashMap<Integer, Integer> getTakenByVaccineId() {
        return takenByVaccineId;
    }

    public void putTaken(int vaccineId, Integer taken) {
        takenByVaccineId.put(vaccineId, taken);
    }

    public void setVaccines(QuestionList vaccines) {
        this.vaccines = vaccines;
    }

    public QuestionList getVaccines() {
        return vaccines;
    }

    public void setDiseases(QuestionList diseases) {
        this.diseases = diseases;
    }

    public void setBrands(ProductList brands) {
        this.brands = brands;
    }

    public ProductList getBrands() {
        return brands;
    }

    public void setSelectedDetail(VaccineDetail selectedDetail) {
        this.selectedDetail = selectedDetail;
    }

    public VaccineDetail getSelectedDetail() {
        return selectedDetail;
    }

    public void setSelectedTutorial(Tutorial selectedTutorial) {
        this.selectedTutorial = selectedTutorial;
    }

    public Tutorial getSelectedTutorial() {
        return selectedTutorial;
    }

    public void setSelectedAlert(Notification selectedAlert) {
        this.selectedAlert = selectedAlert;
    }

    public Notification getSelectedAlert() {
        return selectedAlert;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setProfileList(ReminderList profiles) {
        this.profiles = profiles;
    }

    public ReminderList getProfileList() {
        return profiles;
    }

    public void setResultList(List<Answer> resultList) {
        this.resultList = resultList;
    }

    public List<Answer> getResultList() {
        return resultList;
    }

    public void setVaccineSchedule(VaccineSchedule vaccineSchedule) {
        this.vaccineSchedule = vaccineSchedule;
    }

    public VaccineSchedule getVaccineSchedule() {
        return vaccineSchedule;
    }
}
