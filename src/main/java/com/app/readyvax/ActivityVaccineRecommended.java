/*
 * Shows a list of recommended vaccines passed in the launching intent and saves the user's taken
 * choices to the server. onCreate reads the extras and clears the shared FrontEngine
 * takenByVaccineId map before it builds the views. Pressing proceed turns that map into JSON and
 * posts it through SaveStatusTask. On success, the task copies the choices onto the schedule,
 * stores the schedule in FrontEngine, clears the map and finishes with RESULT_OK. A bottom left
 * menu opens from the header, and the main layout is shown while the menu is open so that a tap on
 * it closes the menu.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.adapter.RecommendedVaccineAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.VaccineSchedule;
import com.app.readyvax.model.VaccineItem;
import com.app.readyvax.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVaccineRecommended extends BaseActionBarFragmentActivity implements View.OnClickListener {

	//define variables
    String        ageRange;
    UserProfile   user                    = null;
    /**
     * This is the schedule whose items get their taken flags set after a successful save, and that
     * is then stored back in FrontEngine.
     */
    VaccineSchedule originalRecommendations = null;

    /**
     * Values 0, 1 and 2 pick the heading in updateView. Any other value leaves the name view's
     * layout text as it is.
     */
    int recommendationType = -1;
	//define Views
    ProgressBar	progressBar;
	private TextView 	titleView;
	private Activity        	activity;
	private LinearLayout 		mainLayout;
	private LinearLayout 		menuLayout;
	private LinearLayout 		backLayout;
	private BottomLeftMenu 		bottomLeftMenu;
    TextView      noRecordsText, proceedButton;
    private TextView nameView;
    ListView      listView;
    RecommendedVaccineAdapter adapter;
    VaccineSchedule           recommendations;


    /**
     * Chooses between the list and the no-records text, and hides the progress bar in both cases.
     * It reads recommendations, so it must run after onCreate has set that field.
     */
    private void updateView() {
        if (recommendationType == 0) {
            nameView.setText(R.string.recommended_for_all);
        }
        else if (recommendationType == 1) {
            nameView.setText(R.string.other_vaccines);
        }
        else if (recommendationType == 2) {
            nameView.setText(R.string.if_not_taken_as_child);
        }
        if (recommendations != null &&
                recommendations.getVaccineRange().size() > 0) {

            // The adapter gets its own ArrayList holding the same items in the same order as the
            // schedule's range.
            ArrayList<VaccineItem> temp = new ArrayList<VaccineItem>();
            for (int i = 0; i < recommendations.getVaccineRange().size(); i++) {
                VaccineItem vaccine = recommendations.getVaccineRange().get(i);
                temp.add(vaccine);
            }
           if (temp.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noRecordsText.setVisibility(View.GONE);
                adapter = new RecommendedVaccineAdapter(this, temp);
                listView.setAdapter(adapter);
            }
            else {
                noRecordsText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

        }
        else {
            {
                noRecordsText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one entry per vaccine id in takenByVaccineId, for example id 12 with value 1 gives
     * immunization_id 12, taken 1 and the user's sub profile id. An empty map sends a data array
     * with no entries. If a put fails, the entries built so far are still returned.
     */
    private String buildStatusJson() {
        // The map is shared through the FrontEngine singleton. Because onCreate and a successful
        // save both clear it, it holds only entries added since this screen opened.
        Set<Integer> set = FrontEngine.getInstance().takenByVaccineId.keySet();
        JSONObject rootJson = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject eventJson = null;
        try {
            for (Integer id : set) {
                eventJson = new JSONObject();
                eventJson.put("immunization_id", id);
                eventJson.put("taken", FrontEngine.getInstance().takenByVaccineId.get(id));
                // user comes from the "user" extra and is read once for each entry.
                eventJson.put("sub_profile_id", user.getSubProfileId());
                data.put(eventJson);
            }
            // The data array is put even when empty, giving {"data":[]}.
            rootJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJson.toString();
    }

	/*
	 * Initialise all views and basic controllers
	 */
	public void initViews() {
		// activity must be set before initHeader, which passes it to the menu through setActivity.
		activity		   = this;
		initHeader();
		mainLayout 		   = (LinearLayout) findViewById(R.id.mainLayout);
		// The main layout is only visible while the menu is open, so a tap on it reaches the
		// mainLayout case in onClick and closes the menu.
		mainLayout.setOnClickListener(this);

		bottomLeftMenu 	   = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(activity);

		nameView 		   = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);

		proceedButton 	   = (TextView) findViewById(R.id.btn_proceed);
		proceedButton.setTypeface(regularTypeface);
		proceedButton.setOnClickListener(this);

        noRecordsText = (TextView) findViewById(R.id.no_more_records);
        noRecordsText.setTypeface(regularTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Tints the spinner drawable with the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);

        listView = (ListView) findViewById(R.id.listview);

        setListeners();
        // This runs last because updateView uses nameView, listView, progressBar and
        // noRecordsText, which are all looked up above.
        updateView();
	}

    public void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the menu, including the end of a scroll.
                hideMenu();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Tapping an item only closes an open menu and does nothing else.
                if (bottomLeftMenu.isOpen()) {
                    hideMenu();
                }
            }
        });
    }

	/*
	 * Initialise all views for header
	 */
	public void initHeader() {
		bottomLeftMenu 	   = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(activity);

		menuLayout 		   = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the menu also shows the main layout that catches taps outside it.
				// hideMenu reverses both steps.
				if(!bottomLeftMenu.isOpen()){
					mainLayout.setVisibility(View.VISIBLE);
					bottomLeftMenu.open();
				}else{
					hideMenu();
				}
			}
		});

		titleView 		   = (TextView) findViewById(R.id.title);
		titleView.setTypeface(regularTypeface);
        // ageRange is read in onCreate before initViews. When it is null, the title keeps its
        // layout text.
        if (ageRange != null) {
            // For example, an ageRange of "19-26" gives "19-26 " followed by the
            // vaccines_reccomendeed string.
            titleView.setText(ageRange + " " + (getString(R.string.vaccines_reccomendeed)));
        }

		backLayout 		   = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	/*
	 * Closes the bottom left menu if it is open
	 */
	public void hideMenu(){
		if(bottomLeftMenu.isOpen()){
            mainLayout.setVisibility(View.GONE);
			bottomLeftMenu.close();
		}
	}

    public void finishWithResult() {
        // If the menu is open, onBackPressed only closes it, so the result is set but the activity
        // stays open.
        setResult(Activity.RESULT_OK, new Intent());
        onBackPressed();
    }


    @Override
	public void onBackPressed() {
		// A first back press closes an open menu. Only a press with the menu closed leaves the
		// screen and plays the slide animation.
		if(bottomLeftMenu.isOpen()){
			hideMenu();		
	    }else{		
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainLayout:
				hideMenu();
				break;
		case R.id.btn_proceed:
                String json = buildStatusJson();
                // params[0] is the request path and params[1] is the JSON body. The thread pool
                // executor lets the task run alongside other AsyncTasks instead of queueing behind
                // them.
                new SaveStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "immunization/save_status", json);
                break;
		case R.id.backLay:
			onBackPressed();
			break;
		default:
			break;
		}
	}

    private class SaveStatusTask extends AsyncTask<String, Void, String> {
        /**
         * These fields are written in doInBackground and read in onPostExecute. resp_message
         * builds up the server messages.
         */
        String status = "", responce = "", resp_message = "";
        /**
         * code stays 200 unless a parsed response sets it.
         */
        int code = 200;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sharedState.toggleProgressDialog("show",ActivityVaccineRecommended.this);

        }

        @Override
        protected String doInBackground(String... params) {
            String[] headers = new String[]{"Content-Type", "application/json"};
            HashMap<String, String> result  = FrontEngine.getInstance().postRequest(params[0],params[1],headers,ActivityVaccineRecommended.this);
            status = result.get("status");
            // "errorConnection" and "error" from postRequest are returned unchanged and are not
            // parsed.
            if(status.equals("errorConnection")){
                responce = "Not internet connectivity found";
            }else if(status.equals("error")){
                responce = result.get("data");
            }else{
                responce = result.get("data");
                try {
                    JSONObject obj = new JSONObject(responce);
                    JSONObject objData = null;
                    // The body must hold an "error" or a "success" object with an int "code". If
                    // neither is present, a JSONException is thrown and the status becomes
                    // "error".
                    if (obj.has("error")) {
                        objData = obj.getJSONObject("error");
                        code = objData.getInt("code");
                    } else {
                        objData = obj.getJSONObject("success");
                        code = objData.getInt("code");
                    }
                    if (objData.has("message")) {
                        JSONArray jsonArray = objData.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each message is prefixed with a newline, so ["a","b"] gives
                            // "\na\nb".
                            resp_message = resp_message + "\n" + jsonArray.getString(i);
                        }
                    }
                    // Only the code decides the outcome, not which key held it. For example,
                    // {"error":{"code":200}} counts as success.
                    if (code == 200) {
                        status = "success";
                    } else {
                        status = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "error";
                }
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            sharedState.toggleProgressDialog("dismiss", ActivityVaccineRecommended.this);
            // result is "success", "error" or "errorConnection". Only "success" closes the screen,
            // and the other two show a dialog and keep the user here.
            if (result.equals("success")) {
                if ((originalRecommendations != null) &&
                        (originalRecommendations.getVaccineRange().size() > 0) &&
                        (FrontEngine.getInstance().takenByVaccineId.size() > 0)) {
                    Set<Integer> set = FrontEngine.getInstance().takenByVaccineId.keySet();
                    HashMap<Integer, Integer> takenByVaccineId = FrontEngine.getInstance().getTakenByVaccineId();
                    for (int i = 0; i < originalRecommendations.getVaccineRange().size(); i++) {
                        if (set.contains(originalRecommendations.getVaccineRange().get(i).getVaccineId())) {
                            // A stored value of 1 marks the vaccine as taken and any other value
                            // marks it as not taken. Vaccines with no entry in the map keep their
                            // current flag.
                            if (takenByVaccineId.get(originalRecommendations.getVaccineRange().get(i).getVaccineId()) == 1) {
                                originalRecommendations.getVaccineRange().get(i).setTaken(true);
                            }
                            else {
                                originalRecommendations.getVaccineRange().get(i).setTaken(false);
                            }
                        }
                    }
                    FrontEngine.getInstance().setVaccineSchedule(originalRecommendations);
                    // Clearing the map means a later save starts from an empty set of choices.
                    FrontEngine.getInstance().takenByVaccineId.clear();

                }
                finishWithResult();
            }
            else if (result.equals("errorConnection")) {

                FrontEngine.getInstance().showDialog(ActivityVaccineRecommended.this,"Alert", "Please check your network.");

            }
            else if (result.equals("error")) {
                // Server messages are shown when parsing collected any. A plain "error" from
                // postRequest leaves resp_message empty and falls back to the generic text.
                if (!resp_message.equals("")) {
                    FrontEngine.getInstance().showDialog(ActivityVaccineRecommended.this, "Alert", resp_message);
                }
                else {
                    FrontEngine.getInstance().showDialog(ActivityVaccineRecommended.this,
                            "Alert", "There is an error occured on server, please try later.");
                }
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine_recommended);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras. Its keys are "user", "data", "model" and "type".
		user 	      = (UserProfile) extras.getSerializable("user");
        originalRecommendations = (VaccineSchedule) extras.getSerializable("data");
		ageRange	  = extras.getString("model");
        // Bundle.getInt returns 0 when "type" is missing, which shows the recommended_for_all
        // heading.
        recommendationType = extras.getInt("type");
        try {
            recommendations = (VaccineSchedule) extras.getSerializable("data");
        } catch (NullPointerException e) {
            recommendations = null;
        }
        // Clears entries left over from an earlier visit before the views and adapter are built.
        FrontEngine.getInstance().takenByVaccineId.clear();
		initViews();
	}
}
