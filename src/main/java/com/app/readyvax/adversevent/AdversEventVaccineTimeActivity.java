/*
 * Shows the adverse-event entries from FrontEngine's result list, requires a date and time on each
 * entry that needs one, and posts them to the server. Each entry keeps its chosen date and time in
 * its note, which SelectTimeActivity writes; a returning result with request code 1101 redraws the
 * list. The continue button first checks every entry other than ids -2 and -3 for a non-empty
 * note, then builds the JSON body and submits it on a background AsyncTask. The reply picks the
 * next screen: a true "vaccine" flag in the returned data opens the suggestion screen, and
 * anything else opens the immunodeficiency screen.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.adapter.VaccineTimeAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Answer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the overlay, back and continue views; the menu toggle uses a
 * separate anonymous listener.
 */
public class AdversEventVaccineTimeActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    private BottomLeftMenu bottomLeftMenu;
    private LinearLayout mainLayout, menuLayout;
    private LinearLayout backLayout;
    private Intent intent;
    private Activity activity;
    private TextView titleView, nameView;
    private TextView continueButton, noMoreView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    public VaccineTimeAdapter adapter;
    /**
     * Result of the last continue-button check. It is not reset before a check, so when no entry
     * needs a time it keeps its earlier value, which is false until some check sets it.
     */
    public boolean hasAllTimes = false;

    private String messageText = "";
    public String statusText = "";
    private boolean flag = false;

    public List<Answer> vaccines;
    /**
     * Cursor shared by the check loop and buildSubmitJson; after either loop it holds the last
     * entry looked at.
     */
    public Answer currentVaccine;

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        this.setContentView(R.layout.activity_advers_event_vaccine_time);
        initViews();
    }

    public void initViews() {
        // activity must be set before initMenu runs, because initMenu hands it to the bottom menu.
        activity = this;
        initMenu();

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        this.bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        this.bottomLeftMenu.close();
        this.bottomLeftMenu.setActivity(activity);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);

        noMoreView = (TextView) findViewById(R.id.no_more);
        noMoreView.setTypeface(regularTypeface);
        noMoreView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        continueButton = (TextView) findViewById(R.id.continueButton);
        continueButton.setTypeface(regularTypeface);
        continueButton.setOnClickListener(this);

        vaccines = FrontEngine.getInstance().getResultList();
        showVaccines(vaccines);
    }

    /**
     * Creates a fresh adapter on each call. onActivityResult uses the adapter field, so this must
     * have run before any result arrives.
     */
    public void showVaccines(List<Answer> vaccineList) {
        adapter = new VaccineTimeAdapter(activity, vaccineList);
        recyclerView.setAdapter(adapter);
    }

    public void initMenu() {
        this.bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        this.bottomLeftMenu.close();
        this.bottomLeftMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        // The listener reads mainLayout only when clicked, so it does not matter that initViews
        // assigns mainLayout after initMenu returns. Opening the menu shows mainLayout, and
        // closeMenu hides it again.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bottomLeftMenu.isOpen()) {
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomLeftMenu.open();
                } else {
                    closeMenu();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(regularTypeface);
        titleView.setVisibility(View.GONE);

        this.backLayout = (LinearLayout) findViewById(R.id.backLay);
        this.backLayout.setOnClickListener(this);
    }

    /**
     * Does nothing when the menu is already closed, so both the back key and a tap on mainLayout
     * can call it whatever the menu state.
     */
    public void closeMenu() {
        if (bottomLeftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomLeftMenu.close();
        }
    }

    /**
     * resultCode and data are ignored: any return with request code 1101 redraws the whole list,
     * even one where nothing was chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh the list after a time was picked
        if (requestCode == 1101) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open menu; the next one leaves with a
        // slide-to-the-right transition.
        if (bottomLeftMenu.isOpen())
            closeMenu();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainLayout:
                closeMenu();
                break;
            case R.id.continueButton:
                // Every entry except ids -2 and -3 needs a date and time
                for (int i = 0; i < vaccines.size(); i++) {
                    currentVaccine = vaccines.get(i);
                    // For ids [7, -2, 9] with notes ["3/4/<year> 09:05 PM", "", ""], id 7 sets
                    // true, -2 is skipped, and 9 sets false and breaks, so the alert shows.
                    if (currentVaccine.getId() != -2 &&
                            currentVaccine.getId() != -3) {
                        if (!currentVaccine.getNote().equals("")) {
                            hasAllTimes = true;
                        } else {
                            hasAllTimes = false;
                            break;
                        }
                    }
                }

                // On a failed check nothing is sent and the screen stays as it is.
                if (!hasAllTimes) {
                    sharedState.showDialogWithTitle("Please enter all date & time", activity, "Alert");
                    return;
                }

                // The body is built only after the check passes, so every vaccine and side-effect
                // entry it carries has a non-empty time.
                String jsonString = buildSubmitJson();

                VaccineTimeSubmitTask submitTask = new VaccineTimeSubmitTask();
                // The first parameter is the request path and the second the JSON body;
                // doInBackground reads them as params[0] and params[1].
                String[] sendParams = {"sideeffectvaccines/consistancenewintime", jsonString};
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendParams);
                break;
            case R.id.backLay:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds {"side_effect":[...], "vaccines":[...]}. An id -4 entry becomes {side_effect_id:
     * FrontEngine sideEffectId, side_effect_time: note}. Ids -2 and -3 are left out, and any other id
     * becomes {vaccine_id, vaccine_time}. For ids [7, -2, -4], "side_effect" and "vaccines" each
     * hold one object.
     */
    private String buildSubmitJson() {
        int i;
        JSONObject jsonObject = new JSONObject();
        JSONArray sideEffectArray = new JSONArray();
        JSONObject sideEffectObject = new JSONObject();
        JSONArray vaccineTimeArray = new JSONArray();
        try {
            for (i = 0; i < vaccines.size(); i++) {
                currentVaccine = vaccines.get(i);
                if (currentVaccine.getId() == -4) {
                    sideEffectObject.put("side_effect_id", FrontEngine.getInstance().sideEffectId);
                    sideEffectObject.put("side_effect_time", currentVaccine.getNote());
                    sideEffectArray.put(sideEffectObject);
                } else if (currentVaccine.getId() != -2 && currentVaccine.getId() != -3) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("vaccine_id", currentVaccine.getId());
                    jObj.put("vaccine_time", currentVaccine.getNote());
                    vaccineTimeArray.put(jObj);
                }
            }
            jsonObject.put("side_effect", sideEffectArray);
            jsonObject.put("vaccines", vaccineTimeArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not just on create, so coming back to this screen after the
        // flag has been turned off closes it at once.
        if (!FrontEngine.getInstance().adverseEventActive)
            finish();
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute; AsyncTask makes the
     * background writes visible on the main thread.
     */
    private class VaccineTimeSubmitTask extends AsyncTask<String, Void, String> {
        String status = "";
        String message = "";
        String code = "";
        JSONArray messages;
        JSONObject dataObject, responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and dismissed first thing in onPostExecute, whatever the
            // outcome.
            sharedState.toggleProgressDialog("show", activity);
        }

        @Override
        protected String doInBackground(String... params) {
            String[] headerParm = new String[2];
            headerParm[0] = "Content-Type";
            headerParm[1] = "application/json";
            HashMap<String, String> responseHashMap = FrontEngine.getInstance().postRequest(params[0], params[1], headerParm, getApplicationContext());
            // The map's "status" picks the branch: "errorConnection" means no connection, "error"
            // an error reply, and any other value is treated as success.
            status = responseHashMap.get("status");
            if (status.equals("errorConnection"))
                message = "Not internet connectivity found";
            else if (status.equals("error")) {
                message = responseHashMap.get("data");
                try {
                    // An error reply is expected as {"error":{"code","messages":[...]}}. If it
                    // does not parse, messages stays null and onPostExecute falls back to a
                    // general alert.
                    responseBody = new JSONObject(message).getJSONObject("error");
                    code = responseBody.getString("code");
                    messages = responseBody.getJSONArray("messages");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                message = responseHashMap.get("data");
                try {
                    // A success reply is expected as
                    // {"success":{"code","data":{...},"messages":[...]}}. All four lookups must
                    // succeed before message becomes "success"; any missing key leaves message as
                    // "error".
                    responseBody = new JSONObject(message).getJSONObject("success");
                    code = responseBody.getString("code");
                    dataObject = responseBody.getJSONObject("data");
                    messages = responseBody.getJSONArray("messages");
                    message = "success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "error";
                }
            }
            Log.e("status", status);
            Log.e("response", message);
            // The status is returned, but onPostExecute still takes message from the field.
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            sharedState.toggleProgressDialog("dismiss", activity);
            // message is "success" only when the reply parsed; a success status with an unreadable
            // body is shown as an error.
            if (message.equals("success")) {
                // optBoolean gives false when "vaccine" is absent, so such replies go to the
                // immunodeficiency screen.
                if (dataObject.optBoolean("vaccine")) {
                    intent = new Intent(activity, AdversEventSuggestionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    intent = new Intent(activity, AdversEventImmunoDeficiencyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (status.equals("errorConnection"))
                sharedState.showDialogWithTitle(getResources().getString(R.string.dgts__network_error), activity, "Alert");
            else {
                try {
                    // Only the first server message is shown; a reply without messages gets a
                    // general one.
                    sharedState.showDialogWithTitle(messages != null ? messages.get(0).toString() : "Internal server error.", activity, "Alert");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
