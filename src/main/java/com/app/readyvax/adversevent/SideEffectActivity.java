/*
 * Shows a paged list of side effects fetched as JSON from FrontEngine's side-effect URL, along
 * with the bottom menu and back navigation. initViews starts the load of page 1, and
 * SideEffectScrollListener loads further pages when the list is scrolled to its end. Each
 * SideEffectLoadTask parses one page off the main thread and updates pageNo from the response's
 * pagination. Its onPostExecute then appends the rows to sideEffectList and refreshes the adapter.
 * The isFetching and isLoadScrolling flags are shared with the listener so that only one
 * scroll-triggered load is started at a time.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.adapter.SideEffectAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Option;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideEffectActivity extends BaseActionBarFragmentActivity implements OnClickListener {
	private Activity mActivity;
	private TextView titleTextView, nameTextView, noMoreTextView;
	private LinearLayout mainLayout, menuLayout, backLayout;

	private BottomLeftMenu bottomMenu;
	private String blank = "";
	private ProgressBar progressBar;
	RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
	SideEffectAdapter adapter;
	List<Option> sideEffectList;

	/**
	 * Scroll metrics written by SideEffectScrollListener each time scrolling stops; they are read
	 * only in that listener.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;
	/**
	 * Guard set by the scroll listener before it checks for a new page and cleared at the end of
	 * onPostExecute, so overlapping scroll events start at most one load.
	 */
	boolean isFetching = false;
	/**
	 * Page to request next: it starts at 1 and is overwritten with the pagination next value of
	 * each response, and a value of -1 makes the scroll listener stop loading.
	 */
	int pageNo=1;
    /**
     * True while a page started by scrolling is in flight; it tells onPostExecute that a null
     * placeholder row sits at the end of sideEffectList and that the adapter already exists.
     */
    public boolean isLoadScrolling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_effect);
		initViews();
	}

	/**
	 * Attaches a new adapter over the given list and is called only for the first successful page;
	 * later pages reuse this adapter and just notify it.
	 */
	public void showSideEffects(List<Option> list){
		adapter = new SideEffectAdapter(this,list);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();        
	}

	public void initViews() {
		mActivity = this;

		initMenu();

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(mActivity);

		nameTextView = (TextView) findViewById(R.id.name);
		nameTextView.setTypeface(regularTypeface);

		noMoreTextView = (TextView) findViewById(R.id.no_more);
		noMoreTextView.setTypeface(regularTypeface);

		sideEffectList = new ArrayList<Option>();

		recyclerView = (RecyclerView) findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(mActivity);
		recyclerView.setLayoutManager(layoutManager);
		SideEffectScrollListener scrollListener = new SideEffectScrollListener();
		scrollListener.activity = this;
		recyclerView.addOnScrollListener(scrollListener);
		// Kept hidden until the first page succeeds, when onPostExecute makes it visible.
		recyclerView.setVisibility(View.GONE);
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		// Tints the indeterminate spinner with the primary colour; onPostExecute hides it whatever
		// the result.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);
		
		SideEffectLoadTask sideEffectLoadTask = new SideEffectLoadTask();
		// Loads the first page; the URL is the list URL with pageNo appended, so with pageNo 1 it
		// ends in 1.
		sideEffectLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,FrontEngine.getInstance().sideEffectListUrl+pageNo);
	}

	public void initMenu(){

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(mActivity);

		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// mainLayout is assigned in initViews after initMenu returns, before any click can
				// reach this listener; it is made visible while the menu is open, and a click on
				// it calls hideMenu through onClick.
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
				} else {
					hideMenu();
				}
			}
		});

		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setTypeface(regularTypeface);
		titleTextView.setVisibility(View.GONE);

		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	public void hideMenu() {

		if (bottomMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);

			bottomMenu.close();
		}
	}

	@Override
	public void onBackPressed() {
		if (bottomMenu.isOpen()) {
			hideMenu();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mainLayout:
			hideMenu();
			break;
		case R.id.backLay:
			onBackPressed();
			break;
		}
	}

	class SideEffectLoadTask extends AsyncTask<String, String, String>{
		String status = "", response = "";
		JSONArray dataArray;
		List<Option> page = new ArrayList<Option>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Every page request sends the auth token held by FrontEngine.
			String[] headers={"Content-Type", "application/json", "Authorization", FrontEngine.getInstance().authToken};
			response = FrontEngine.getInstance().getRequest(params[0], headers,mActivity);
				// getRequest signals a network failure with the literal string errorConnection in
				// place of a body.
				if(response.equals("errorConnection")){
					status="errorConnection";
				} else {
					try {
						JSONObject res = new JSONObject(response);
						if(res.has("data")){
							dataArray = res.getJSONArray("data");
						}
						if(res.has("pagination")){
						JSONObject paginationObj = new JSONObject(res.optString("pagination"));
						// This runs on the background thread and writes the activity's pageNo
						// directly; e.g. a pagination object with next 3 makes the following
						// scroll request end in 3, and optInt gives 0 when next is absent.
						pageNo=paginationObj.optInt("next");
						}
						// A missing or empty data array counts as errorNoData, the same status a
						// JSON parse failure gets.
						if (dataArray!=null && dataArray.length() > 0) {
							status = "success";
							// Parsed into this task's own page; onPostExecute adds it to the list the
							// adapter shows.
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject obj = dataArray.getJSONObject(i);
								page.add(new Option(obj.optInt("id"), obj.optString("name"), obj.optString("created_at"), obj.optString("updated_at")));
							}
						} else {
							status="errorNoData";
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Items parsed before the exception stay in page and are still appended in
						// onPostExecute, which adds page before checking the status.
						status = "errorNoData";
					}
				}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// drop the loading placeholder added by the scroll listener, whatever the outcome
			if(isLoadScrolling){
				sideEffectList.remove(sideEffectList.size() - 1);
			}
			sideEffectList.addAll(page);
			if (result.equals("success")) {
				// First page attaches the adapter. For later pages only a refresh is needed.
				if(!isLoadScrolling) {
					recyclerView.setVisibility(View.VISIBLE);
					showSideEffects(sideEffectList);
				}else{
					isLoadScrolling = false; 
					adapter.notifyDataSetChanged();
				}	
			} else if (result.equals("errorNoData")) {
				// A scroll load with no data only removes the placeholder row, while a first page
				// with no data replaces the list with the no-more text.
				if(isLoadScrolling) {
					isLoadScrolling = false; 
					adapter.notifyDataSetChanged();
				}
				else{
					recyclerView.setVisibility(View.GONE);
					noMoreTextView.setVisibility(View.VISIBLE);
				}
			} else if (result.equals("errorConnection")) {
				// A failed scroll load keeps the rows already shown and reports the lost
				// connection in a toast; a failed first page shows the message in place of the
				// list.
				if(isLoadScrolling) {
					isLoadScrolling = false;
					adapter.notifyDataSetChanged();
					Toast.makeText(mActivity, "Please connect with internet!", Toast.LENGTH_SHORT).show();
				}
				else{
					recyclerView.setVisibility(View.GONE);
					noMoreTextView.setText("Please connect with internet!");
					noMoreTextView.setVisibility(View.VISIBLE);
				}
			} 
			// Releases the scroll listener's guard only after the list is updated, so the next
			// end-of-list scroll can fetch the following page.
			isFetching = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes this screen whenever it resumes while FrontEngine's adverseEventActive flag is
		// off.
		if(!FrontEngine.getInstance().adverseEventActive)
			finish();
	}
}
