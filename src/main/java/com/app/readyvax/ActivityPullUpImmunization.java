/*
 * Shows a description of one sub-profile's immunization record and, on proceed, fetches that
 * sub-profile's visit-selection schedule from the server. onCreate reads the UserProfile from the
 * "user" extra, then initViews wires the menu and builds the texts from that profile.
 * ImmunizationFetchTask shows a progress dialog, downloads off the main thread, and stores the
 * parsed schedule both in FrontEngine and on disk as JSON. Back on the main thread, it dismisses
 * the dialog and then either opens ActivityVisitSelection or shows an alert, depending on the
 * status string.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.VaccineSchedule;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.util.FileStore;

import java.io.IOException;
import java.io.NotSerializableException;

public class ActivityPullUpImmunization extends BaseActionBarFragmentActivity implements View.OnClickListener {

	Utils loadingHelper;
	
	private LinearLayout mainLayout;
	private ImageView backIcon;
	private LinearLayout menuLayout;
	private LinearLayout backLayout;
	private BottomLeftMenu bottomLeftMenu;
	private TextView titleView;
	private Activity activity;
	
	TextView nameView,descText,generateButtonText,proceedButton ;
	
	UserProfile userProfile;
	/**
	 * Overwritten by updateTexts with "Adult" or "Child" before any text uses it.
	 */
	String ageLabel = "adult";
	
	/**
	 * Reads the activity field, so initViews must assign it before calling this method.
	 */
	public void setupMenu() {
		
		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(activity);
		
		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!bottomLeftMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomLeftMenu.open();
				}

				else {
					hideMenu();
				}
			}
		});
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		
		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		// The back icon is hidden on this screen.
		backIcon.setVisibility(View.GONE);
		
	}
	
	public void hideMenu(){
		if(bottomLeftMenu.isOpen()){
			mainLayout.setVisibility(View.GONE);
			bottomLeftMenu.close();
		}
	}
	
	private void updateTexts() {
		// Only a value of 1 counts as adult; anything else reads "Child". For example, adult flag
		// 1 and name "Sam" give "<im_1> Sam's <im_2> Adult <im_3>".
		ageLabel = (userProfile.getSubProfileIsAdult() == 1) ? "Adult" : "Child";
		String descTextStr, genButtonStr;
		descTextStr = getResources().getString(R.string.im_1) + " "	+ userProfile.getSubProfileName() + "'s " 
				+ getResources().getString(R.string.im_2) + " " + ageLabel + " " + getResources().getString(R.string.im_3);
		descText.setText(descTextStr);
		genButtonStr = getResources().getString(R.string.im_generate_1) + " " + userProfile.getSubProfileName() + "'s " 
				+ getResources().getString(R.string.im_generate_2);
		generateButtonText.setText(genButtonStr);
	}
	
	public void initViews() {
		activity = this;

		setupMenu();
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(activity);
		
		
		
		nameView = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		nameView.setText(R.string.pull_up_immunization_record);
		
		
		descText = (TextView) findViewById(R.id.tv_desc);
		descText.setTypeface(regularTypeface);
		
		generateButtonText = (TextView) findViewById(R.id.tv_generate_button);
		generateButtonText.setTypeface(regularTypeface);
		
		proceedButton = (TextView) findViewById(R.id.btn_proceed);
		proceedButton.setTypeface(regularTypeface);
		proceedButton.setOnClickListener(this);
		// Needs descText, generateButtonText and userProfile to be set, so it runs last.
		updateTexts();
	}
	
	@Override
	public void onBackPressed() {
		if (bottomLeftMenu.isOpen()) {
			hideMenu();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			// finish is called after the default back handling, and the slide-right transition
			// replaces the default animation.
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
			hideMenu();
			break;
			
		case R.id.btn_proceed:
			// The query carries the sub-profile id and the user id from the profile received in
			// the extras.
			String url = FrontEngine.postBaseUrl
					+ "immunization/new_visit_selection?sub_profile_id="+userProfile.getSubProfileId()
					+"&user_id="+userProfile.getUserId();
			// THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind other
			// AsyncTasks on the default serial executor.
			new ImmunizationFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Declared as a raw AsyncTask, so parameters and results travel as Object and are cast back to
	 * String[] and String.
	 */
	private class ImmunizationFetchTask extends AsyncTask {
		
		String status = "";
		String response = "";
		/**
		 * Kept on the task so that handleResult can put the parsed schedule into the next screen's
		 * bundle.
		 */
		VaccineSchedule vcSchedule = null;
		
		@Override
		protected String doInBackground(Object... params) {
			return download((String[]) params);
		}
		
		@Override
		protected void onPreExecute() {
			// don't forget to call the superclass implementation
			super.onPreExecute();
			loadingHelper.toggleProgressDialog("show", ActivityPullUpImmunization.this);
		}
		
		protected String download(String... params) {
			// The header array alternates name and value: a JSON content type, then the
			// Authorization token.
			String authHeader[] = { "Content-Type", "application/json", "Authorization", FrontEngine.authToken };
			response = FrontEngine.getInstance().getRequest(params[0], authHeader, ActivityPullUpImmunization.this);
			
			// getRequest signals a failed connection with the string "errorConnection"; any other
			// response is treated as schedule data.
			if (response.equals("errorConnection")) {
				status = "errorConnection";
			} else {
				// Convert to vaccination list object
				vcSchedule = new VaccineSchedule(response);
				
				// Shares the schedule in memory before it is written to disk.
				FrontEngine.getInstance().setVaccineSchedule(vcSchedule);
				
				// make the vaccination list persist
				if (FrontEngine.immunizationListFile.exists())
					FrontEngine.immunizationListFile.delete();
				try {
					// The schedule is stored as a Gson JSON string. Write failures are only
					// printed, and status still becomes "success".
					FileStore.writeObject(new com.google.gson.Gson().toJson(vcSchedule), FrontEngine.immunizationListFile);
				} catch (NotSerializableException nse) {
					nse.printStackTrace();
				} catch (ClassNotFoundException cnf) {
					cnf.printStackTrace();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				status = "success";
			}
			
			return status;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The raw result is cast back to the status string that download produced.
			handleResult((String) result);
		}
		
		protected void handleResult(String result) {
			super.onPostExecute(result);
			loadingHelper.toggleProgressDialog("dismiss", ActivityPullUpImmunization.this);
			if (result.equals("success")) {
				Bundle b = new Bundle();
				// The next screen receives the schedule, the adult flag, the profile and show_icon
				// set to false under these keys.
				b.putSerializable("data", vcSchedule);
				b.putSerializable("sub_profile_is_adult", userProfile.getSubProfileIsAdult());
				b.putSerializable("user", userProfile);
				b.putSerializable("show_icon",false);
				
				startActivityWithTransition(ActivityPullUpImmunization.this, ActivityVisitSelection.class,
						R.anim.slide_in_right, R.anim.slide_out_left, Intent.FLAG_ACTIVITY_CLEAR_TOP, b);
				// CLEAR_TOP together with finish removes this screen, so going back from visit
				// selection does not return here.
				finish();
			} else if (result.equals("errorConnection")) {
				FrontEngine.getInstance().showDialog(ActivityPullUpImmunization.this, "Alert",
						"Please check your network connection.");
			} else if (result.equals("errorNoData")) {
				FrontEngine.getInstance().showDialog(ActivityPullUpImmunization.this, "Alert",
						"No records found.");
			} else if (result.equals("error")) {
				FrontEngine.getInstance().showDialog(ActivityPullUpImmunization.this, "Alert",
						"Internal server error.");
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before any task can run, because onPreExecute and handleResult both use it.
		loadingHelper = new Utils();
		
		setContentView(R.layout.activity_pull_up_immunization);
		
		Bundle extras = getIntent().getExtras();
		// When the intent has no extras, getSerializable throws a NullPointerException, which is
		// caught and leaves userProfile null.
		try {
			userProfile =(UserProfile) extras.getSerializable("user");
		} catch (NullPointerException n) {
			userProfile = null ;
		}
		
		initViews();
		
	}

	
	
	
}
