/*
 * Loads one sub profile's vaccine schedule from the server and caches it in a per-user,
 * per-sub-profile file, which is read instead when the server cannot be reached. The schedule
 * lands in the shared schedule field, and the tab handlers render its taken, upcoming and overdue
 * lists from there. The proceed button posts the selections held in FrontEngine.takenByVaccineId.
 * After the post it always reloads the schedule, and on success it first copies the selections
 * into the schedule's range items. The refreshAfterSave flag links the save and the reload, so
 * that one progress dialog covers both and the reload's dismiss closes it.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.adapter.UpcomingOverdueAdapter;
import com.app.readyvax.adapter.VaccineRecordAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.dialog.VaccineDisclaimerDialog;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.model.VaccineItem;
import com.app.readyvax.model.VaccineSchedule;
import com.app.readyvax.util.FileStore;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with Taken, Upcoming and Overdue tabs over the current sub profile's vaccine schedule.
 * The proceed button either saves the selections held in FrontEngine's takenByVaccineId or opens visit
 * selection, depending on its label.
 */
public class ActivityVaccineRecords extends BaseActionBarFragmentActivity implements View.OnClickListener {
    VaccineRecordAdapter adapter;
    private TextView takenButton;
    private TextView upcomingButton;
    private TextView overdueButton;
    ListView listView;
    UpcomingOverdueAdapter upcomingOverdueAdapter;
    LinearLayout noMoreRecordsLayout;
    TextView noMoreText;
    TextView tapEnterText;
    ProgressBar progressBar;
    TextView proceedButton;
    /**
     * Filled in onCreate from the "user" intent extra; its user id and sub profile id build both
     * the cache file names and the request URLs.
     */
    UserProfile user = null;
    /**
     * Stays null until a fetch yields a schedule. It is written in
     * FetchVisitSelectionTask.doInBackground and read on the UI thread in onPostExecute and in the
     * click handlers.
     */
    VaccineSchedule schedule = null;

    /**
     * Last URL built for the visit selection request; both fetchVisitSelection and the save task's
     * reload rebuild it the same way.
     */
    String fetchUrl;
    /**
     * Holds the schedule as a Gson JSON string, written after each valid server response and read
     * back when the request reports "errorConnection".
     */
    File immunizationFile = null;
    File vaccineAvailFile = null;

    private Activity activity;

    private LinearLayout menuLayout;
    private LinearLayout backLayout;
    private TextView nameText;
    private TextView titleText;
    private BottomLeftMenu bottomMenu;
    private LinearLayout mainLayout;

    /**
     * Set just before a save starts. FetchVisitSelectionTask.onPreExecute reads it and clears it,
     * and skips showing the progress dialog when it was set, because the save already showed one.
     */
    private boolean refreshAfterSave = false;

    /**
     * Renders the Taken tab. The proceed label becomes enter_more_vaccines, and onClick reads that
     * label to open visit selection rather than save.
     */
    private void showTaken(ArrayList<VaccineItem> arrayList) {
        selectTab(takenButton);
        deselectTab(upcomingButton);
        deselectTab(overdueButton);
        proceedButton.setText(getResources().getString(R.string.enter_more_vaccines));
        if (arrayList != null && arrayList.size() > 0) {
            showList();
            adapter = new VaccineRecordAdapter(this, arrayList);
            listView.setAdapter(adapter);
        } else {
            showMessage(getResources().getString(R.string.no_more_vaccine));
        }
    }

    private void initViews() {
        // activity must be set before initBottomMenu runs, because that method hands it to the
        // bottom menu.
        activity = this;
        // Must come before the title is set below, because initBottomMenu is where titleText and
        // backLayout are looked up.
        initBottomMenu();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setTypeface(regularTypeface);
        nameText.setText(R.string.vaccines_records);
        // The + "" turns a null sub profile name into the text "null". The block below upper-cases
        // only the first character, e.g. "emma" becomes "Emma".
        StringBuilder sb = new StringBuilder(user.getSubProfileName() + "");
        if (user != null && sb.length() > 0) {
            char c = sb.charAt(0);
            sb.setCharAt(0, Character.toUpperCase(c));
        }
        titleText.setText(sb.toString());
        // Cache file name is the user id and sub profile id apart, e.g. user 12 and sub profile 3
        // give "immunization_12_3.ser".
        immunizationFile = new File(getFilesDir(), "immunization_" + user.getUserId() + "_" + user.getSubProfileId() + ".ser");
        vaccineAvailFile = new File(getFilesDir(), "vaccineAvail" + user.getUserId() + "_" + user.getSubProfileId() + ".ser");
        proceedButton = (TextView) findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(regularTypeface);
        proceedButton.setOnClickListener(this);
        // Starting label is continue_txt, so a tap on proceed before the first fetch finishes
        // takes the save branch.
        proceedButton.setText(getResources().getString(R.string.continue_txt));
        takenButton = (TextView) findViewById(R.id.taken);
        takenButton.setTypeface(regularTypeface);
        takenButton.setOnClickListener(this);
        upcomingButton = (TextView) findViewById(R.id.upcoming);
        upcomingButton.setTypeface(regularTypeface);
        upcomingButton.setOnClickListener(this);
        overdueButton = (TextView) findViewById(R.id.overdue);
        overdueButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        // The list must already be looked up here, since setupScrollListener attaches to listView.
        setupScrollListener();

        noMoreRecordsLayout = (LinearLayout) findViewById(R.id.no_more_records);
        noMoreText = (TextView) findViewById(R.id.no_more);
        noMoreText.setTypeface(regularTypeface);
        tapEnterText = (TextView) findViewById(R.id.tap_enter);
        tapEnterText.setTypeface(regularTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.btn_color), PorterDuff.Mode.SRC_ATOP);
        // Stays hidden; the progress dialog toggled by the tasks is what shows loading.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Builds one object per takenByVaccineId key, e.g. keys 12 and 15 give a "data" array of two
     * objects that share the same sub_profile_id. Returns "" when the map is empty or a put fails,
     * and the caller treats "" as nothing selected.
     */
    private String buildSaveJson() {
        // Reads the shared selection map in place. The save handler clears it only after a
        // successful save, so a failed save keeps the selections for another try.
        Set<Integer> set = FrontEngine.getInstance().takenByVaccineId.keySet();
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Integer s : set) {
                JSONObject obj = new JSONObject();
                obj.put("immunization_id", s);
                // Whatever Integer the map holds is sent as is; the save handler later treats 1 as
                // taken and any other value as not taken.
                obj.put("taken", FrontEngine.getInstance().takenByVaccineId.get(s));
                obj.put("sub_profile_id", user.getSubProfileId());
                array.put(obj);
            }
            if (array.length() > 0) {
                json.put("data", array);
            } else {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    public void selectTab(TextView textView) {
        textView.setBackgroundResource(R.drawable.yes);
        textView.setTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Hides the list and progress bar but leaves the proceed button alone, so each caller decides
     * whether to hide it.
     */
    public void showMessage(String message) {
        noMoreText.setVisibility(View.VISIBLE);
        noMoreText.setText(message);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * A non-empty list goes through showList, which makes proceed visible again after an earlier
     * empty tab hid it.
     */
    public void showOverdue(ArrayList<VaccineItem> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            showList();
            upcomingOverdueAdapter = new UpcomingOverdueAdapter(this, arrayList);
            listView.setAdapter(upcomingOverdueAdapter);
        } else {
            // With nothing overdue there is nothing to select, so proceed is hidden next to the
            // message.
            proceedButton.setVisibility(View.GONE);
            showMessage(getResources().getString(R.string.no_overdue_vaccine));
        }
    }

    public void deselectTab(TextView textView) {
        textView.setBackgroundResource(R.drawable.no);
        textView.setTextColor(getResources().getColor(R.color.color_white));
    }

    public void showUpcoming(ArrayList<VaccineItem> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            showList();
            upcomingOverdueAdapter = new UpcomingOverdueAdapter(this, arrayList);
            listView.setAdapter(upcomingOverdueAdapter);
        } else {
            // Same rule as for overdue: an empty upcoming list hides proceed.
            proceedButton.setVisibility(View.GONE);
            showMessage(getResources().getString(R.string.no_upcoming_vaccine));
        }
    }

    public void showDisclaimer() {
        new VaccineDisclaimerDialog(this, new VaccineDisclaimerDialog.Callback() {

        }).show();
    }

    /**
     * Looks up titleText and backLayout, which initViews uses right after this call returns.
     */
    public void initBottomMenu() {
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bottomMenu.isOpen()) {
                    // mainLayout acts as an overlay while the menu is open; tapping it reaches
                    // onClick, which closes the menu.
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();
                } else {
                    closeMenu();
                }
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(regularTypeface);
        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    public void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, closes the bottom
                // menu.
                closeMenu();
            }
        });
    }

    /**
     * Does nothing when the menu is already closed, so scroll and back handlers can call it
     * freely.
     */
    public void closeMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
        }
    }

    public void fetchVisitSelection() {
        // Clearing the flag makes this fetch show its own progress dialog. This covers the first
        // load from onCreate and the reload after visit selection returns.
        refreshAfterSave = false;
        fetchUrl = FrontEngine.postBaseUrl + "immunization/new_visit_selection?sub_profile_id=" + user.getSubProfileId() + "&user_id=" + user.getUserId();
        new FetchVisitSelectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fetchUrl);
    }

    /**
     * Shared by every tab that has items: shows the list and makes proceed visible again.
     */
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        proceedButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of RESULT_OK reloads the schedule, whatever the request code. The visit
        // selection screen is started with code 101.
        if (resultCode == RESULT_OK) {
            fetchVisitSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a second press leaves the screen, with the reverse
        // slide animation.
        if (bottomMenu.isOpen()) {
            closeMenu();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainLayout:
                closeMenu();
                break;
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.taken:
                selectTab(takenButton);
                deselectTab(upcomingButton);
                deselectTab(overdueButton);
                proceedButton.setText(getResources().getString(R.string.enter_more_vaccines));
                // With no schedule loaded yet, every tab shows its empty message and hides proceed
                // instead of rendering a list.
                if (schedule != null) {
                    showTaken(schedule.getTaken());
                } else {
                    showMessage(getResources().getString(R.string.no_more_vaccine));
                    proceedButton.setVisibility(View.GONE);
                }
                break;
            case R.id.upcoming:
                proceedButton.setText(getResources().getString(R.string.continue_txt));
                selectTab(upcomingButton);
                deselectTab(overdueButton);
                deselectTab(takenButton);
                if (schedule != null) {
                    showUpcoming(schedule.getUpcoming());
                } else {
                    showMessage(getResources().getString(R.string.no_upcoming_vaccine));
                    proceedButton.setVisibility(View.GONE);
                }
                break;
            case R.id.overdue:
                proceedButton.setText(getResources().getString(R.string.continue_txt));
                selectTab(overdueButton);
                deselectTab(upcomingButton);
                deselectTab(takenButton);
                if (schedule != null) {
                    showOverdue(schedule.getOverdue());
                } else {
                    showMessage(getResources().getString(R.string.no_overdue_vaccine));
                    proceedButton.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_proceed:
                // The label decides the action. continue_txt (set by the Upcoming and Overdue tabs
                // and initViews) saves the selections. enter_more_vaccines (set by the Taken tab)
                // opens visit selection.
                if (proceedButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.continue_txt))) {
                    // Set before the task starts so that the save's onPostExecute triggers a
                    // reload whose onPreExecute will not show a second progress dialog.
                    refreshAfterSave = true;
                    String json = buildSaveJson();
                    // An empty string from buildSaveJson means nothing is selected, or the JSON
                    // could not be built, so the user is asked to pick a vaccine instead of a
                    // request being sent.
                    if (!json.equals("") && json != null) {
                        new SaveVaccineStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "immunization/save_status", json);
                    } else
                        FrontEngine.getInstance().showDialog(this, "Alert", "Please select any vaccine first");
                } else {
                    // Visit selection opens only when the schedule has range items; otherwise the
                    // tap does nothing.
                    if (schedule != null && schedule.getVaccineRange().size() > 0) {
                        Bundle b = new Bundle();
                        // The schedule goes to the next screen both in the bundle and through
                        // FrontEngine.
                        b.putSerializable("data", schedule);
                        FrontEngine.getInstance().setVaccineSchedule(schedule);
                        b.putSerializable("user", user);
                        b.putSerializable("sub_profile_is_adult", user.getSubProfileIsAdult());
                        b.putSerializable("show_icon", true);
                        // Started for a result with code 101, so that onActivityResult can reload
                        // the schedule when it finishes with RESULT_OK.
                        startActivityForResultWithTransition(this, ActivityVisitSelection.class, R.anim.slide_in_right,
                                R.anim.slide_out_left, Intent.FLAG_ACTIVITY_CLEAR_TOP, 101, b);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_records);
        // With no extras, b is null and the next line throws, which the catch turns into a null
        // user.
        Bundle b = getIntent().getExtras();
        try {
            user = (UserProfile) b.getSerializable("user");
        } catch (NullPointerException e) {
            user = null;
        }
        // Views and cache files must exist before the fetch, since the task reads immunizationFile
        // and its results update the list and proceed button.
        initViews();
        fetchVisitSelection();
        showDisclaimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen starts with the bottom menu closed.
        bottomMenu.close();
    }

    /**
     * Raw AsyncTask: params[0] is the URL, and doInBackground returns one of "success",
     * "errorNoData" or "error".
     */
    private class FetchVisitSelectionTask extends AsyncTask {
        String status = "";
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // After a save, the save task's dialog is still showing, so this fetch reuses it and
            // just clears the flag.
            if (!refreshAfterSave) {
                BaseActionBarFragmentActivity.sharedState.toggleProgressDialog("show", ActivityVaccineRecords.this);
            } else {
                refreshAfterSave = false;
            }
        }

        @Override
        protected String doInBackground(Object[] params) {
            // Header names and values alternate in one array: Content-Type, then Authorization
            // with the stored token.
            String[] headers = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            response = FrontEngine.getInstance().getRequest((String) params[0], headers, ActivityVaccineRecords.this);
            if (response.equals("errorConnection")) {
                // offline: fall back to the cached copy
                if (immunizationFile.exists()) {
                    try {
                        String json = (String) FileStore.readObject(immunizationFile);
                        // If reading or parsing the cache throws, schedule keeps its earlier
                        // value, and status is still "success" below.
                        schedule = new com.google.gson.Gson().fromJson(json, VaccineSchedule.class);
                    } catch (NotSerializableException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Success here means cached data existed, not that it loaded; onPostExecute
                    // handles a null schedule with the no_more_vaccine message.
                    status = "success";
                } else {
                    status = "errorNoData";
                }
            } else {
                try {
                    // throws if the response is not valid JSON
                    new JSONObject(response);
                    // FrontEngine receives this directly parsed object, while the field may be
                    // swapped below for the copy read back from the file.
                    schedule = new VaccineSchedule(response);
                    FrontEngine.getInstance().setVaccineSchedule(schedule);
                    if (immunizationFile.exists()) {
                        // Deleting first means that, if the write fails, no stale cache is left to
                        // be read offline.
                        immunizationFile.delete();
                    }
                    try {
                        // After writing, the field is replaced by the Gson copy read back from the
                        // file. If the write or read throws, the parsed schedule stays.
                        FileStore.writeObject(new com.google.gson.Gson().toJson(schedule), immunizationFile);
                        String json = (String) FileStore.readObject(immunizationFile);
                        schedule = new com.google.gson.Gson().fromJson(json, VaccineSchedule.class);
                    } catch (NotSerializableException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    status = "success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not a JSON object leaves schedule and the cache
                    // untouched.
                    status = "error";
                }
            }
            return status;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            // Dismissed whatever the result, which also closes the dialog left open by a preceding
            // save.
            BaseActionBarFragmentActivity.sharedState.toggleProgressDialog("dismiss", ActivityVaccineRecords.this);
            if (result.equals("success")) {
                // Only a loaded schedule with a non-null taken list returns early with proceed
                // visible. A null taken list falls through to hide proceed.
                if (schedule != null) {
                    if (schedule.getTaken() != null) {
                        showTaken(schedule.getTaken());
                        return;
                    }
                } else {
                    showMessage(getResources().getString(R.string.no_more_vaccine));
                }
            } else if (result.equals("errorConnection")) {
                FrontEngine.getInstance().showDialog(ActivityVaccineRecords.this, "Alert", "Please check your network connection.");
                return;
            } else if (result.equals("errorNoData")) {
                // With no server response and no cache, the enter_more_vaccines text is shown as
                // the message, and proceed is hidden below.
                showMessage(getResources().getString(R.string.enter_more_vaccines));
            } else if (result.equals("error")) {
                FrontEngine.getInstance().showDialog(ActivityVaccineRecords.this, "Alert", "Internal server error.");
                return;
            } else {
                return;
            }
            // Reached for errorNoData, for a null schedule, and for a schedule whose taken list is
            // null.
            proceedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Raw AsyncTask: params[0] is the endpoint path and params[1] the JSON body from
     * buildSaveJson. It returns "success", "error" or "errorConnection".
     */
    private class SaveVaccineStatusTask extends AsyncTask {
        String status = "";
        String response = "";
        String errorMessage = "";
        int responseCode = 200;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here but not dismissed in onPostExecute; the reload started at the end
            // dismisses it.
            BaseActionBarFragmentActivity.sharedState.toggleProgressDialog("show", activity);
        }

        @Override
        protected String doInBackground(Object[] params) {
            String[] contentType = {"Content-Type", "application/json"};
            HashMap<String, String> hashMap = FrontEngine.getInstance().postRequest(
                    (String) params[0], (String) params[1], contentType, activity);
            // postRequest reports its outcome under "status" and the body under "data";
            // "errorConnection" and "error" skip parsing.
            status = hashMap.get("status");
            if (status.equals("errorConnection")) {
                response = "Not internet connectivity found";
            } else if (!status.equals("error")) {
                response = hashMap.get("data");
                try {
                    // The body holds either an "error" or a "success" object, and each carries a
                    // numeric "code". A body with neither throws, and the catch reports "error".
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject mainObj;
                    if (jsonObject.has("error")) {
                        mainObj = jsonObject.getJSONObject("error");
                        responseCode = mainObj.getInt("code");
                    } else {
                        mainObj = jsonObject.getJSONObject("success");
                        responseCode = mainObj.getInt("code");
                    }
                    if (mainObj.has("message")) {
                        JSONArray msgArray = mainObj.getJSONArray("message");
                        for (int i = 0; i < msgArray.length(); i++) {
                            // Each message gets its own leading newline, e.g. ["a","b"] gives
                            // "\na\nb". Messages are collected from a success object too but shown
                            // only on error.
                            errorMessage += "\n" + msgArray.getString(i);
                        }
                    }
                    // Only code 200 counts as success, e.g. an "error" object with code 200 still
                    // yields "success".
                    status = responseCode == 200 ? "success" : "error";
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "error";
                }
            } else {
                // A transport-level error keeps the raw data but adds no message, so the generic
                // server error dialog is shown.
                response = hashMap.get("data");
            }
            return status;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            if (result.equals("success")) {
                // Copies the saved selections into the schedule's range items. Only items whose
                // vaccine id is a takenByVaccineId key are changed, and a value of 1 means taken.
                if (schedule != null && schedule.getVaccineRange().size() > 0 & FrontEngine.getInstance().takenByVaccineId.size() > 0) {
                    Set<Integer> set = FrontEngine.getInstance().takenByVaccineId.keySet();
                    HashMap<Integer, Integer> map = FrontEngine.getInstance().getTakenByVaccineId();
                    for (int i = 0; i < schedule.getVaccineRange().size(); i++) {
                        if (set.contains(schedule.getVaccineRange().get(i).getVaccineId())) {
                            if (map.get(schedule.getVaccineRange().get(i).getVaccineId()) == 1) {
                                schedule.getVaccineRange().get(i).setTaken(true);
                            } else {
                                schedule.getVaccineRange().get(i).setTaken(false);
                            }
                        }
                    }
                    FrontEngine.getInstance().setVaccineSchedule(schedule);
                    // Clearing the map means the next buildSaveJson returns "" until new
                    // selections are made.
                    FrontEngine.getInstance().takenByVaccineId.clear();
                }
            } else if (result.equals("errorConnection")) {
                FrontEngine.getInstance().showDialog(activity, "Alert", "Please check your network.");
            } else if (result.equals("error")) {
                if (!errorMessage.equals(""))
                    FrontEngine.getInstance().showDialog(activity, "Alert", errorMessage);
                else {
                    FrontEngine.getInstance().showDialog(activity, "Alert", "There is an error occured on server, please try later.");
                }
            }
            // Always true for saves started from the proceed button, so the schedule is reloaded
            // after success and after failure alike.
            if (refreshAfterSave) {
                fetchUrl = FrontEngine.postBaseUrl + "immunization/new_visit_selection?sub_profile_id=" +
                        user.getSubProfileId() + "&user_id=" + user.getUserId();
                new FetchVisitSelectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fetchUrl);
            }
        }
    }
}
