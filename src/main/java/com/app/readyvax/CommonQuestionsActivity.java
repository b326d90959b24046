/*
 * Lists either common questions or resource information, chosen by the "type" intent extra: 0
 * reads FrontEngine.questionsFile, and any other value reads resourcesFile. QuestionLoadTask
 * parses that file's JSON into a TutorialList on a pool thread. showQuestions then builds two
 * DiseaseAdapters from it: fullAdapter stays unfiltered, and adapter is shown and filtered by the
 * search field. A row tap maps the filtered row back through fullAdapter and opens DetailActivity
 * with the same type. The navigating flag blocks repeat taps and is also set while the menu is
 * open; onResume and hideMenu clear it. onResult, from BooleanCallback, swaps between the list and
 * a no-search-results message.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.adapter.DiseaseAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.TutorialList;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;

public class CommonQuestionsActivity extends BaseActionBarFragmentActivity implements View.OnClickListener, BooleanCallback{
	private Activity activity;
	private InputMethodManager inputMethodManager;
	private TextView nameView, titleView;
	private LinearLayout menuLayout, mainLayout, backLayout;
	private BottomLeftMenu bottomLeftMenu;
	ListView listView;
	int type = 0;
	DiseaseAdapter adapter,fullAdapter;
	TextView noRecordsView;
	EditText searchField;
	File dataFile;
	private boolean navigating = false;
	
	
	/**
	 * A new task runs per load, so result starts null and status starts as "".
	 */
	private class QuestionLoadTask extends AsyncTask<String, Void, String> {
		 
		 String status =""; 
		 TutorialList result;
		@Override
	 		protected void onPreExecute() {
	         super.onPreExecute();
	         sharedState.toggleProgressDialog("show",CommonQuestionsActivity.this);
	 		}
		 
		@Override
		protected String doInBackground(String... params) {
			// dataFile is set in initViews before the task starts, so the file check sees the
			// questions or resources file chosen by type.
			if(dataFile.exists())
			{
				
				try {
						// A caught read failure is only logged and leaves result null, which gives
						// "error".
						String json = (String) FileStore.readObject(dataFile);
						Gson gson = new Gson();
						result = gson.fromJson(json, TutorialList.class);
							
						} catch (NotSerializableException  e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Success needs a parsed list with at least one tutorial; an empty list shows
					// the no-record message instead.
					if(result!=null && result.getTutorials()!=null && result.getTutorials().size()>0){	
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
				 if(!status.equals("")){
					 sharedState.toggleProgressDialog("dismiss",CommonQuestionsActivity.this);
			         if(status.equals("success")){
			        	noRecordsView.setVisibility(View.GONE);
			     		listView.setVisibility(View.VISIBLE);
			     		// showQuestions runs before bindItemClick because the click handler reads
			     		// both adapters it creates.
			     		showQuestions(result);
			     		bindItemClick(result);
			         } else
						{
						listView.setVisibility(View.GONE);
			     		noRecordsView.setText("No record found.");
			     		noRecordsView.setVisibility(View.VISIBLE);
						}
				 }
		   }
		
	    }
		
	public void showQuestions(TutorialList result){
	
		fullAdapter = new DiseaseAdapter(this, result.getTutorials(),type);
		
		adapter = new DiseaseAdapter(this, result.getTutorials(),type);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);	
	}
	
	public void bindItemClick(final TutorialList result){
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// The first tap sets navigating, so further taps are ignored until onResume
					// clears it. While the menu is open navigating is also true, so a tap routes
					// to hideMenu instead.
					if(!navigating){
						navigating = true;
						
						// map the position in the filtered list back to the full list
						int index = fullAdapter.indexOf(adapter.getTutorial(position));
						
						FrontEngine.getInstance().setSelectedTutorial(fullAdapter.getTutorial(index));
						Intent intent = new Intent(CommonQuestionsActivity.this, DetailActivity.class);
						// CLEAR_TOP reuses an existing DetailActivity in the task stack, clearing
						// the activities above it, instead of stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("DETAIL_TYPE", type);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
					else{
						hideMenu();
					}
				
				
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Any change in scroll state hides the keyboard and the search cursor.
				hideKeyboard();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}
	
	
	
	public void initViews(){
		activity = this;
		inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchField = (EditText) findViewById(R.id.search);
		searchField.setTypeface(regularTypeface);
		initMenu();	
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		nameView = (TextView)findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		setupSearch();
		// The launching intent must carry extras. A missing "type" key reads as 0, which selects
		// common questions.
		type = this.getIntent().getExtras().getInt("type");
		if(type==0){
			nameView.setText(R.string.common_questions);
			dataFile = FrontEngine.questionsFile;
		}
		else{
			dataFile = FrontEngine.resourcesFile;
			nameView.setText(R.string.resource_information);
		}
			
		listView = (ListView)findViewById(R.id.listview);	
		noRecordsView = (TextView)findViewById(R.id.no_more_records);
		noRecordsView.setTypeface(regularTypeface);
		new QuestionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		
	}
	
	public void setupSearch(){
		
		searchField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchField.setCursorVisible(true);
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				searchField.setCursorVisible(true);
		
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				
				// adapter stays null until the load succeeds, so text typed earlier does not
				// filter the list.
				if(adapter!=null){
					adapter.getFilter().filter(text);
				}
				
				// hide the cursor when characters were removed rather than typed
				if(count==0){
					searchField.setCursorVisible(false);
				}
				
			}

		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId== EditorInfo.IME_ACTION_SEARCH){
				
					// The search key hides the keyboard, reapplies the filter with the full text,
					// and returns true to consume the action.
					inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					if(adapter!=null){
						adapter.getFilter().filter(v.getText().toString());
					}
					return true;
				}
				return false;
			}
		});

	
	}
	
	public void initMenu(){
		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(this);
		menuLayout = (LinearLayout)findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the menu stores the field's key listener in its tag and clears it, so
				// typing is blocked while the menu is open. hideMenu restores the listener from
				// the tag. Setting navigating makes list taps close the menu.
				hideKeyboard();
				if(!bottomLeftMenu.isOpen()){
					searchField.setCursorVisible(false);
					searchField.setTag(searchField.getKeyListener());
					searchField.setKeyListener(null);
					mainLayout.setVisibility(View.VISIBLE);
					bottomLeftMenu.open();
					navigating=true;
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
	
	public void hideKeyboard(){
		searchField.setCursorVisible(false);
		inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		
	}
	
	/**
	 * Closing reverses what opening did: it clears navigating, puts the saved key listener back
	 * and refocuses the search field. It does nothing if the menu is already closed.
	 */
	public void hideMenu(){
		if (bottomLeftMenu.isOpen()) {
			searchField.setCursorVisible(false);
			mainLayout.setVisibility(View.GONE);
			bottomLeftMenu.close();
			navigating=false;
			searchField.setKeyListener((KeyListener) searchField.getTag());
			searchField.requestFocus();
		}
	}
	 @Override
		public void onBackPressed() {
			if(bottomLeftMenu.isOpen()){
				hideMenu();
			}
			else
			{
				super.onBackPressed();
				// The keyboard is hidden after leaving so it does not stay up over the previous
				// screen.
				hideKeyboard();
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
		setContentView(R.layout.activity_common_questions);
		initViews();
		}
	
    @Override
	public void onResume() {
		super.onResume();
		// Clears the tap guard so list rows respond again after returning from DetailActivity.
		navigating=false;
	}
	@Override
	public void onResult(boolean noResults) {
		// When no results are reported, the message uses the no_search string rather than the
		// load-failure text and hides the list. Otherwise the list is shown again.
		if(noResults){
			noRecordsView.setText(getResources().getString(R.string.no_search));
			noRecordsView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else{
			
		    noRecordsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	
}
