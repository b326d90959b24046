/*
 * Asks a yes/no question in the adverse-event flow and, when launched with type 1, fetches a
 * disclaimer and shows it in a dialog. Yes opens SideEffectActivity and leaves this screen on the
 * stack; No opens the information screen and finishes this one. A bottom menu can be toggled over
 * the page, with mainLayout acting as a tap-to-close area while the menu is open, and Back closes
 * the menu before leaving the screen. DisclaimerTask loads the disclaimer off the main thread,
 * caches the server copy in a file, and falls back to that file when there is no network.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.dialog.AdverseEventDialog;
import com.app.readyvax.model.Article;
import com.app.readyvax.model.VaccineSchedule;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdversEventImmunizationActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

	private LinearLayout mainLayout,menuLayout,backLayout;
	private BottomLeftMenu bottomMenu;	
	private TextView nameView,titleView,yesView,noView;
	private Activity activity;
	private Intent intent;
	/**
	 * Set by DisclaimerTask from either the server reply or the cached file.
	 */
	private Article disclaimer = null;

	public void initViews() {
		// Has to be set before initMenu runs, because initMenu hands this reference to the bottom
		// menu.
		activity = this;
		
		initMenu();

		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);
		
		nameView = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		
		yesView = (TextView) findViewById(R.id.yes);
		yesView.setTypeface(regularTypeface);
		yesView.setOnClickListener(this);
		
		noView = (TextView) findViewById(R.id.no);
		noView.setTypeface(regularTypeface);
		noView.setOnClickListener(this);
		
	}

	public void initMenu(){
		
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);
		
		menuLayout = (LinearLayout)findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mainLayout is made visible while the menu is open so that a tap outside the menu
				// reaches onClick and closes it.
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
				}else{
					hideMenu();
				}
			}
		});


		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		
		backLayout = (LinearLayout)findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);

	}

	public void hideMenu(){
		if (bottomMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);
			bottomMenu.close();
		}
	}

	@Override
	public void onBackPressed() {
		// When the menu is open, Back only closes it; when the menu is closed, Back leaves the
		// screen with the slide-right animation.
		if(bottomMenu.isOpen()){
			hideMenu();	
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backLay:
			onBackPressed();
			break;
		case R.id.mainLayout:
			hideMenu();
			break;
		case R.id.yes:
			intent = new Intent(activity, SideEffectActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.no:
			intent = new Intent(activity, AdversEventInformationActivity.class);
			intent.putExtra("screenName", FrontEngine.immunizationScreenName);
			intent.putExtra("title", "Information");
			intent.putExtra("description", getResources().getString(R.string.advers_event_info));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// Because this screen finishes on No, backing out of the information screen does not
			// return here; after Yes it does.
			finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advers_event_immunization);

		initViews();
		// When the "type" extra is missing the value is -1, so the disclaimer is fetched only when
		// type is exactly 1.
		int type = getIntent().getIntExtra("type", -1);
		if(type == 1){

			String disclaimerUrl = FrontEngine.postBaseUrl + "adversedisclaimer/view?id=1";
	
	
			DisclaimerTask task = new DisclaimerTask();
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the serial queue.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, disclaimerUrl);

		}
	}
	
	private class DisclaimerTask extends AsyncTask<String,String,String>{
		/**
		 * Starting result as an empty string keeps showResult's equals calls away from null when
		 * no branch below sets it.
		 */
		String result = "", response = "";
		JSONObject json;
		VaccineSchedule data = null;
		String title = "", content = "";
		@Override
		protected String doInBackground(String... urls) {
			// Headers are given as flat name, value pairs: Content-Type first, then Authorization
			// with the app token.
			String param[] = { "Content-Type", "application/json",
					"Authorization", FrontEngine.authToken };
			return loadDisclaimer(urls, param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is dismissed in showResult when the task ends.
			sharedState.toggleProgressDialog("show", AdversEventImmunizationActivity.this);
		}

		protected String loadDisclaimer(String[] urls, String[] param) {

			response = FrontEngine.getInstance().getRequest(urls[0], param, AdversEventImmunizationActivity.this);

			// "errorConnection" means no network, so the cached disclaimer is used. Result is
			// "success" only if the cache was read; otherwise no dialog shows.
			if(response.equals("errorConnection")){
				try {
					// offline: fall back to the cached disclaimer
					String articleStr = (String) FileStore
							.readObject(FrontEngine.disclaimerFile);

					Gson gson = new Gson();
					// The cache holds the Article as Gson JSON, written by the online branch
					// below, so it reads back into the same class.
					disclaimer = gson.fromJson(articleStr, Article.class);
					title = disclaimer.getTitle();
					content = disclaimer.getContent();
					result = "success";

				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
			try {
				json = new JSONObject(response);
				try {
					// The old cache file is deleted before the fresh copy is written.
					if (FrontEngine.disclaimerFile.exists())
						FrontEngine.disclaimerFile.delete();

					disclaimer = new Article(json);
					FileStore.writeObject(
							new Gson().toJson(disclaimer),
							FrontEngine.disclaimerFile);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// optString returns an empty string for a missing key, so a reply without a title
				// or content still counts as success. A failed cache write is only logged and does
				// not change the result.
				title = json.optString("title");
				content = json.optString("content");
				result = "success";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "error";
			}
		}

			return result;
		}
		
		protected void showResult(final String response) {
			// AsyncTask's own onPostExecute does nothing, so this call has no effect on the
			// outcome.
			super.onPostExecute(response);
			sharedState.toggleProgressDialog("dismiss", AdversEventImmunizationActivity.this);
			// Only "success" shows the dialog; for any other value the progress dialog is
			// dismissed and nothing else happens.
			if (response.equals("success")) {
				showDialog(title, content);
			} else if (response.equals("errorConnection")) {

			} else if (response.equals("errorNoData")) {

			} else if (response.equals("error")) {

			}
		}		
	}

	public void showDialog(String title,String content){
		// The callback overrides nothing, so the dialog's actions add no handling of their own
		// here.
		AdverseEventDialog dialog = new AdverseEventDialog(this, title,
				content, new AdverseEventDialog.Callback() {

				});
		dialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This check runs on every resume, so the screen closes whenever the adverse-event flow has ended.
		if(!FrontEngine.getInstance().adverseEventActive)
			finish();
	}


}
