/*
 * Lets the user pick vaccines for a side effect and sends the choice to the server for a
 * consistency check. initViews reads the side effect id from the intent extras, sets up the menu
 * and list, and starts LoadVaccinesTask for the first page. PaginationScrollListener then starts
 * more LoadVaccinesTask runs, which append to the shared vaccines list. Tapping continue runs
 * SubmitConsistencyTask with the body from buildSubmitJson. Its reply fills rows, which go to
 * FrontEngine with the side effect id when a check comes back consistent, and then
 * AdversEventInformationActivity opens with one of two descriptions. The tasks and the listener
 * work together through the isLoading, isLoadingMore and nextPage fields.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.adapter.AdverseEventVaccineAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Answer;
import com.app.readyvax.model.MenuOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for backLay, mainLayout and continueButton, and onClick
 * tells them apart by view id.
 */
public class AdversEventVaccineActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    private LinearLayout backLayout, mainLayout;
    private LinearLayout menuLayout;
    private BottomLeftMenu bottomLeftMenu;
    private Activity activity;
    private TextView titleView, nameView, guideTextView, noMoreView,continueButton;
    RecyclerView recyclerView;
    private ProgressBar progressBar;

    AdverseEventVaccineAdapter adapter;
    private String pendingText="";
    /**
     * Set by the scroll listener while it checks or loads a page and cleared by
     * handleVaccinesResult, so only one page request runs at a time.
     */
    boolean isLoading = false;
    /**
     * Written by PaginationScrollListener from the layout manager just before it compares them.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    List<MenuOption> vaccines;
    LinearLayoutManager layoutManager;
    /**
     * Page number for the next request, taken from the reply's pagination next value; -1 makes the
     * scroll listener stop loading.
     */
    int nextPage = 1;
    /**
     * True while a null placeholder sits at the end of vaccines for a page being loaded by
     * scrolling.
     */
    public boolean isLoadingMore = false;
    /**
     * Copied from the id intent extra unless that is empty, and sent as side_effect_id.
     */
    public String sideEffectId = "";
    public List<Object> extraItems;
    /**
     * Rows built from a consistent reply and handed to FrontEngine.setResultList.
     */
    public List<Answer> rows;
    /**
     * Field rather than local, so it keeps its value between submits.
     */
    private boolean isConsistent = false;
    private Intent nextIntent;


    // Builds the request body with the side effect id and the ids of the selected vaccines.
    private String buildSubmitJson() {
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        try{
            jObj.put("side_effect_id", sideEffectId);
            // For ids 3 with order 1 and 4 with order 0 the body is side_effect_id plus
            // adverse_vaccine_ids [3]; loaded options start at order 0.
            for (int i = 0;i< vaccines.size();i++){
                if(vaccines.get(i).getOrder()==1){
                    jArray.put(vaccines.get(i).getIdentifier());
                }
            }
            jObj.put("adverse_vaccine_ids", jArray);
        }catch(JSONException ex){
            // Whatever was put before the error is still returned.
            ex.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Sends the selection and routes to the information screen. The request runs in doInBackground
     * and the screen work runs in onPostExecute.
     */
    private class SubmitConsistencyTask extends AsyncTask {

        /**
         * Filled from the reply in the background and read by handleResponse on the UI thread.
         */
        JSONArray dataArray;
        JSONObject replyObject;
        JSONArray messagesArray;
        String status = "";
        String message = "";
        String code = "";



        /**
         * Runs on the worker thread. params[0] is the endpoint path and params[1] the JSON body,
         * as onClick passes them. It returns the raw status and leaves message, code, dataArray
         * and messagesArray for handleResponse.
         */
        protected String sendRequest(String... params) {

            String[] headerparams = {"Content-Type", "application/json"};

            HashMap<String, String> postResponse = FrontEngine.getInstance().postRequest(params[0],params[1],headerparams, getApplicationContext());
            status = postResponse.get("status");
            // errorConnection is FrontEngine's status for a failed connection, and no body is
            // parsed then.
            if (status.equals("errorConnection")) {
                message = "Not internet connectivity found";
            } else {
                // If the error body does not parse, messagesArray stays null, and handleResponse
                // falls back to its general text.
                if (status.equals("error")) {
                    message = postResponse.get("data");
                    try {
                        JSONObject response = new JSONObject(message);
                        replyObject = response.getJSONObject("error");
                        code = replyObject.getString("code");
                        messagesArray = replyObject.getJSONArray("messages");
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                } else {
                    message = postResponse.get("data");
                    try {
                        JSONObject response = new JSONObject(message);
                        // A success body has the same shape as an error body under the "success"
                        // key: code, data and messages. replyObject holds whichever one was
                        // parsed.
                        replyObject = response.getJSONObject("success");
                        code = replyObject.getString("code");
                        dataArray = replyObject.getJSONArray("data");
                        messagesArray = replyObject.getJSONArray("messages");


                        message = "success";
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                        message = "error";
                    }
                }
            }
            Log.e("status", status);
            Log.e("response", message);
            return status;
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog opened in onPreExecute before any outcome is handled.
            sharedState.toggleProgressDialog("dismiss", activity);
            // message is "success" only when the reply parsed; a success status with an unparsable
            // body is shown as an error.
            if (message.equals("success")) {

                {
                    try {
                        // Clears rows from an earlier tap so a repeated submit does not stack
                        // entries.
                        if (rows.size() > 0)
                            rows.clear();

                        for (int i = 0; i < dataArray.length(); i++) {


                            JSONObject jsonObject = dataArray.getJSONObject(i);

                            // Entries are checked in order, so the last one marked consistance or
                            // Inconsistance decides isConsistent; other values leave it unchanged.
                            // For a consistance entry with vaccines [{id 5, name A}] and
                            // sideeffcet_name Fever, rows gets ids -2, 5, -3, -4 with texts head1,
                            // A, head2, Fever.
                            if(jsonObject.optString("consistancy_check").equalsIgnoreCase("consistance")) {
                                isConsistent = true;

                                rows.add(new Answer(-2, getResources().getString(R.string.screen11_head1), ""));
                                JSONArray vaccArray  = jsonObject.getJSONArray("vaccines");
                                for (int j = 0; j < vaccArray.length(); j++) {
                                    JSONObject vaccObject  = vaccArray.getJSONObject(j);
                                    rows.add(new Answer(vaccObject.optInt("id"), vaccObject.optString("name"), ""));

                                }
                                rows.add(new Answer(-3, getResources().getString(R.string.screen11_head2), ""));
                                rows.add(new Answer(-4, jsonObject.optString("sideeffcet_name"), ""));
                                FrontEngine.getInstance().setResultList(rows);
                                FrontEngine.getInstance().sideEffectId = sideEffectId;
                            }
                            else if(jsonObject.optString("consistancy_check").equalsIgnoreCase("Inconsistance")) {
                                isConsistent = false;
                            }
                        }

                        // Both branches open the same screen with the same title. Only the
                        // description differs: screen_9_desc when consistent, screen_10_dec
                        // otherwise.
                        if(isConsistent) {
                            nextIntent = new Intent(activity, AdversEventInformationActivity.class);
                            nextIntent.putExtra("screenName", "AdversEventVaccineActivity");
                            nextIntent.putExtra("title", "Information");
                            nextIntent.putExtra("description", getResources().getString(R.string.screen_9_desc));
                            startActivity(nextIntent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        else {
                            nextIntent = new Intent(activity, AdversEventInformationActivity.class);
                            nextIntent.putExtra("screenName", "AdversEventVaccineActivity");
                            nextIntent.putExtra("title", "Information");
                            nextIntent.putExtra("description", getResources().getString(R.string.screen_10_dec));
                            startActivity(nextIntent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop here, and no screen is opened.
                        e.printStackTrace();
                    }

                }
            } else {
                // Every status other than a connection error shows the server's first message, or a
                // general one when the reply has none.
                if (result.equals("errorConnection"))
                    sharedState.showDialogWithTitle(getResources().getString(R.string.dgts__network_error), activity, "Alert");
                else
                    sharedState.showDialogWithTitle(messagesArray != null ? messagesArray.optString(0) : "Internal server error.", activity, "Alert");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed in handleResponse.
            sharedState.toggleProgressDialog("show", activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object array; onClick passes a String array, so the cast
            // matches.
            return sendRequest((String[])params);
        }

        protected void onPostExecute(Object result) {
            handleResponse((String)result);
        }
    }



    /**
     * Fetches one page of vaccines in the background and merges it into vaccines on the UI thread.
     * Each page uses a new instance, because page belongs to the task.
     */
    class LoadVaccinesTask extends AsyncTask {
        JSONArray vaccineArray;
        String status = "";
        String response = "";
        List<MenuOption> page = new ArrayList<MenuOption>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchVaccines(String... params) {
            // Sends FrontEngine.authToken as the Authorization header, which the submit request
            // does not.
            String[] headerparams = {"Content-Type", "application/json", "Authorization", FrontEngine.authToken};

            response = FrontEngine.getInstance().getRequest(params[0], headerparams, activity);
            // getRequest returns the text errorConnection instead of a body when the connection
            // fails.
            if (response.equals("errorConnection")) {
                status = "errorConnection";
            } else {

                try {
                    JSONObject res = new JSONObject(response);
                    if (res.has("data"))
                        vaccineArray = res.getJSONArray("data");
                    // optInt gives 0 when next is missing or not a number. A reply without
                    // pagination keeps the previous nextPage.
                    if (res.has("pagination")) {
                        JSONObject paginationObj = new JSONObject(res.optString("pagination"));
                        nextPage = paginationObj.optInt("next");
                    }
                        // A missing or empty data array counts as errorNoData, so the end of the
                        // list and an empty first page lead to the same status.
                        if (vaccineArray != null && vaccineArray.length() > 0) {
                            status = "success";

                            // Parsed into this task's own page; handleVaccinesResult adds it to the
                            // list the adapter shows.
                            for (int i = 0; i < vaccineArray.length(); i++) {
                                JSONObject obj = vaccineArray.getJSONObject(i);
                                // Each option starts with order 0, which buildSubmitJson leaves
                                // out of the request.
                                page.add(new MenuOption(obj.optInt("id"),obj.optString("name"),obj.optString("created_at"),obj.optString("updated_at"),0));
                            }
                        } else {
                            status = "errorNoData";
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse is handled like an empty page.
                    status = "errorNoData";
                }
            }
            return status;
        }

        /**
         * Runs on the UI thread after fetchVaccines and settles the list, the loading flags and
         * any error dialog.
         */
        protected void handleVaccinesResult(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Drops the trailing null placeholder that the scroll listener added, whatever the
            // outcome, before this page's rows are appended.
            if(isLoadingMore)
                vaccines.remove(vaccines.size() -1);
            // page stays empty on failure, so only a successful fetch adds rows.
            vaccines.addAll(page);
            if (result.equals("success")) {
                // The first load creates the adapter. Later pages reuse it and only call notifyDataSetChanged()
                // on it.
                if(isLoadingMore == false) {
                    recyclerView.setVisibility(View.VISIBLE);
                    populateList(vaccines);
                }
                else {
                    isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                }
            }else {
                if (result.equals("errorNoData")) {
                    if(isLoadingMore == false) {
                        recyclerView.setVisibility(View.GONE);
                        noMoreView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // At the end of the data only the placeholder removal is shown, and
                        // nextPage decides whether scrolling tries again.
                        isLoadingMore = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (result.equals("errorConnection")) {
                        if (isLoadingMore == true) {
                            isLoadingMore = false;
                            adapter.notifyDataSetChanged();
                        }
                        else
                            recyclerView.setVisibility(View.GONE);

                        sharedState.showDialogWithTitle(getResources().getString(R.string.dgts__network_error), activity, "Alert");
                    }
                }
            }
            // Cleared in every outcome so the scroll listener may request again.
            isLoading = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVaccines((String[])params);
        }

        protected void onPostExecute(Object result) {
            handleVaccinesResult((String)result);
        }
    }

    public void initViews() {
        // activity must be set first, because initMenu passes it to bottomLeftMenu.setActivity.
        activity = this;

        initMenu();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomLeftMenu.close();
        bottomLeftMenu.setActivity(activity);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);

        guideTextView = (TextView) findViewById(R.id.guideText);
        guideTextView.setTypeface(regularTypeface);

        noMoreView = (TextView) findViewById(R.id.no_more);
        noMoreView.setTypeface(regularTypeface);

        vaccines = new ArrayList<MenuOption>();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Hidden until the first page arrives, when handleVaccinesResult shows it.
        recyclerView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the loading spinner with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);


        continueButton = (TextView) findViewById(R.id.continueButton);
        continueButton.setTypeface(regularTypeface);
        continueButton.setOnClickListener(this);
        extraItems = new ArrayList<>();

        rows = new ArrayList<>();
        // An empty id leaves sideEffectId as the empty string it started with.
        if(getIntent().getExtras().getString("id").equals(null) || getIntent().getExtras().getString("id").equals("")){
            //do nothing
        }else{
            sideEffectId = getIntent().getExtras().getString("id");
        }
        // The first page comes from vaccineListUrl, and later pages from vaccineListUrl plus the
        // page number, requested by the scroll listener.
        PaginationScrollListener scrollListener = new PaginationScrollListener();
        scrollListener.activity = this;
        recyclerView.addOnScrollListener(scrollListener);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them.
        new LoadVaccinesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{FrontEngine.getInstance().vaccineListUrl});
    }

    public void initMenu() {

        bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomLeftMenu.close();
        bottomLeftMenu.setActivity(activity);
        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When isOpen() is false, mainLayout is made visible before open(). closeMenu hides it
                // again only when isOpen() is true.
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

        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    public void closeMenu() {
        if (bottomLeftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomLeftMenu.close();
        }
    }

    /**
     * Creates a new adapter over rowItems. handleVaccinesResult calls this only for the first
     * successful page.
     */
    public void populateList(List<MenuOption> rowItems) {
        adapter = new AdverseEventVaccineAdapter(AdversEventVaccineActivity.this, rowItems);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While isOpen() is true, back only runs closeMenu and stays on this screen.
        if (bottomLeftMenu.isOpen()) {
            closeMenu();
        } else {
            // Leaves with the reverse slide animation of the one used when moving forward.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                onBackPressed();
                break;

            case R.id.mainLayout:
                closeMenu();
                break;

            case R.id.continueButton:
                // Each tap starts a new submit. The relative path and the body from
                // buildSubmitJson go to FrontEngine.postRequest.
                new SubmitConsistencyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"sideeffectvaccines/consistancedata", buildSubmitJson()});
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advers_event_vaccine);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen returns to the front, it closes itself when FrontEngine's
        // adverseEventActive flag is false.
        if (FrontEngine.getInstance().adverseEventActive == false)
            finish();
    }
}
