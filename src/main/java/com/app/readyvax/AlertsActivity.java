/*
 * Shows the saved alerts filtered to the current user role. onCreate restores that role from
 * preferences, builds the views and starts AlertLoadTask. The task reads a JSON string from
 * FrontEngine.alertsFile on a pool thread and parses it with Gson. On success, showAlerts binds
 * the kept alerts to the list; otherwise a "No record found" message replaces the list. While the
 * screen is resumed, a "Load" broadcast can rerun the load. A bottom-left menu sits over the list;
 * row taps, scrolls, Back and taps on mainLayout close it, and mainLayout is shown only while the
 * menu is open.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.adapter.AlertAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Notification;
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlertsActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{
	private Intent intent;
	private Activity activity;
	private TextView  titleView, nameView, guideTextView;
	private LinearLayout  menuLayout, mainLayout, backLayout;
	private BottomLeftMenu bottomLeftMenu;
	TextView noRecordsView;
	ListView listView;
	AlertAdapter adapter;
	File dataFile;
	private boolean menuOpen=false;
	int selectedMenuPosition = 0;
	String [] userRoles;
	
	 /**
	  * Registered in onResume and unregistered in onStop. A reload starts only when the loadList
	  * extra is exactly "1"; other "Load" broadcasts are ignored.
	  */
	 private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(final Context context, final Intent intent) {
				if (intent.getStringExtra("loadList")!=null && intent.getStringExtra("loadList").equals("1"))
				 {
					new AlertLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				 }
				
	      }
	 };	
		
	 /**
	  * Each load builds a new task, so result starts null and status starts as "" on every run.
	  */
	 private class AlertLoadTask extends AsyncTask<String, Void, String> {
		 String status =""; 
		 NotificationList result;
		@Override
	 		protected void onPreExecute() {
	         super.onPreExecute();
	         // The dialog shown here is dismissed in onPostExecute on both the success and error
	         // paths.
	         sharedState.toggleProgressDialog("show",AlertsActivity.this);
	 		}
		 
		@Override
		protected String doInBackground(String... params) {
			// The file is taken from FrontEngine on each run, so a reload reads whatever file that
			// field names at that moment.
			dataFile = FrontEngine.alertsFile;
			if(dataFile.exists())
			{
				try {
						// Any read or parse failure caught below is only logged, which leaves
						// result null and sends the run to the "error" branch.
						String json = (String) FileStore.readObject(dataFile);
						Gson gson = new Gson();
						result = gson.fromJson(json, NotificationList.class);
							
						} catch (NotSerializableException  e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// Success needs a parsed list holding at least one notification; a missing
					// file, a null list or an empty list all give "error".
					if(result!=null && result.getNotifications()!=null && result.getNotifications().size()>0){	
					 status ="success";
					}
					else{
					    status = "error";
				      }
			     }
		      else {
				   status ="error";
				   }
		     return status	;
			}
	   
		 protected void onPostExecute(String status) {
	           super.onPostExecute(status);
				 // The dialog is dismissed before either branch touches the list or the message
				 // view.
				 if(!status.equals("")){
					 sharedState.toggleProgressDialog("dismiss",AlertsActivity.this);
			         if(status.equals("success")){
			        	noRecordsView.setVisibility(View.GONE);
			     		listView.setVisibility(View.VISIBLE);
			     		if(result.getNotifications().size()>0){
			     			showAlerts(result);
			     			}
			     		else{
			     			listView.setVisibility(View.GONE);
				     		noRecordsView.setText("No record found");
				     		noRecordsView.setVisibility(View.VISIBLE);
			     		}
			         } else
						{
						listView.setVisibility(View.GONE);
			     		noRecordsView.setText("No record found");
			     		noRecordsView.setVisibility(View.VISIBLE);
						}
				 }
		   }
		 }	
	
	/**
	 * Builds a new adapter from a role-filtered, sorted copy of the loaded notifications and wires
	 * the row tap and scroll handlers.
	 */
	public void showAlerts(NotificationList result){
		
		// keep only alerts for the current user role or for everyone
		final ArrayList<Notification> alerts = new ArrayList<Notification>();
		for(int i=0 ; i<result.getNotifications().size(); i++){
			// The role match ignores case. For example, with userType "a", entries with roles "A"
			// and "ALL" are kept and an entry with role "b" is dropped.
			if(result.getNotifications().get(i).getRole().equalsIgnoreCase(FrontEngine.getInstance().userType)||(result.getNotifications().get(i).getRole().equalsIgnoreCase("all"))){
				alerts.add(result.getNotifications().get(i));
					
			}
		}
		// newest first
		Collections.sort(alerts, new Comparator<Notification>() {

			@Override
			public int compare(Notification lhs, Notification rhs) {
				// Comparing rhs against lhs reverses the natural order of getCreatedAt, so the
				// largest value comes first.
				return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
			}
			 
			 
		 });
		
		// Each load replaces the previous adapter and listeners, so a broadcast reload rebuilds
		// the list from scratch.
		adapter = new AlertAdapter(this, alerts);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				// While the menu is open, a row tap only closes the menu. Otherwise the tapped
				// alert from the filtered, sorted list is stored as the selected alert before
				// AlertDetailActivity starts.
				if(!menuOpen){
					FrontEngine.getInstance().setSelectedAlert(alerts.get(position));
					intent = new Intent(activity, AlertDetailActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
				else
				{
					hideMenu();
				}
			}
		});
		
		// Both scroll callbacks close the menu, so any scroll dismisses it.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideMenu();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				hideMenu();
				
			}
		});
		
	}
	
	
	/**
	 * Reads the saved menu position (default 0) and uses it as an index into user_role_values. It
	 * must run before the load finishes, because showAlerts filters by the userType set here.
	 */
	public void restoreSelectedRole(){
		selectedMenuPosition = preferences.getInt("SELECTED_MENU_POSITION",0);
		userRoles = getResources().getStringArray(R.array.user_role_values);
		FrontEngine.getInstance().userType = userRoles[selectedMenuPosition];
	}
	
	/**
	 * The load starts last, after listView and noRecordsView are looked up, because onPostExecute
	 * writes to both.
	 */
	public void initViews(){
		activity = this;
		initMenu();	
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(this);
		nameView = (TextView)findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		guideTextView = (TextView)findViewById(R.id.guideText);
		guideTextView.setTypeface(regularTypeface);
		noRecordsView = (TextView)findViewById(R.id.no_more_records);
		noRecordsView.setTypeface(regularTypeface);
		listView = (ListView)findViewById(R.id.listview);
		new AlertLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void initMenu(){
		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(this);
		menuLayout = (LinearLayout)findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bottomLeftMenu.isOpen()){
					mainLayout.setVisibility(View.VISIBLE);
					bottomLeftMenu.open();
				}
				else{
					hideMenu();
				}
			}
		});
		titleView = (TextView)findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		backLayout = (LinearLayout)findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}
	
	/**
	 * Does nothing when the menu is already closed.
	 */
	public void hideMenu(){
		if (bottomLeftMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);
			bottomLeftMenu.close();
		}
	}
	
	 @Override
		public void onBackPressed() {
			if(bottomLeftMenu.isOpen()){
				hideMenu();
			}
			else
			{
				// After a pushed notification, Back starts MainActivity and finishes this screen instead of
				// returning to the previous one.
				if(FrontEngine.getInstance().notificationShown){
					intent = new Intent(activity, MainActivity.class);
					startActivity(intent);	
					finish();
				} 
				else{
					super.onBackPressed();
				}
				// The slide-back animation is applied on both Back paths.
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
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
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		restoreSelectedRole();
		initViews();
		}
	
    @Override
	public void onResume() {
		super.onResume();
		// The alertsVisible flag stays true from onResume until onStop.
		FrontEngine.getInstance().alertsVisible = true;
		registerReceiver(loadReceiver, new IntentFilter("Load"));
	}

	@Override
	public void onStop() {
		super.onStop();
		FrontEngine.getInstance().alertsVisible = false;
		// If unregistering throws IllegalArgumentException, the receiver field is set to null.
		try {
	        if (loadReceiver != null)
	            unregisterReceiver(loadReceiver);
	    } catch (IllegalArgumentException e) {
	    	loadReceiver = null;
	    }
	}
	 
	 
	
	
}
