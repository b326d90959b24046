/*
 * Presents two checkable conditions and sends the user on depending on whether any of them is
 * ticked. initViews builds the CountedText list with every count at 0 and hands that same list to
 * ImmunizationAdapter, whose row taps set counts to 1 or 0 in place. Continue then scans the list:
 * a non-zero count opens AdversEventSuggestionActivity, and no ticks opens the information screen.
 * The bottom menu, the tap-to-close mainLayout and Back work as they do in
 * AdversEventImmunizationActivity.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.adapter.ImmunizationAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.CountedText;

import java.util.ArrayList;
import java.util.List;

public class AdversEventImmunoDeficiencyActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

	private LinearLayout mainLayout,menuLayout,backLayout;
	private BottomLeftMenu bottomMenu;	
	private TextView nameView,titleView, guideText,continueButton;
	private Activity activity;
	private Intent intent;

	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private ImmunizationAdapter adapter;
	/**
	 * This is the same list object the adapter edits, so its counts reflect the taps without any
	 * callback.
	 */
	public List<CountedText> items;

	public void showItems(List<CountedText> values) {

		// A new adapter is made on each call, and it uses values directly.
		adapter = new ImmunizationAdapter(this,values);
 		recyclerView.setAdapter(adapter);
		
	}

	public void initViews() {
		// Has to be set before initMenu runs, because initMenu passes it to the bottom menu.
		activity = this;

		initMenu();

		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		nameView = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);

		guideText = (TextView) findViewById(R.id.guideText); 
		guideText.setTypeface(regularTypeface);
		
		recyclerView = (RecyclerView) findViewById(R.id.list);

		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		
		continueButton = (TextView) findViewById(R.id.continueButton);
		continueButton.setTypeface(regularTypeface);
		continueButton.setOnClickListener(this);

		items = new ArrayList<CountedText>();
		// A count of 0 starts each row unchecked and in the normal style.
		CountedText adEvent = new CountedText("Immunodeficiency", 0);
		items.add(adEvent);
		adEvent = new CountedText("An adverse event that was part of a vaccine-associated community case.",0);
		items.add(adEvent);

		showItems(items);
	}

	public void initMenu(){

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		menuLayout = (LinearLayout)findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
				}else{
					hideMenu();
				}
			}
		});


		titleView = (TextView) findViewById(R.id.title);
		titleView.setTypeface(regularTypeface);
		// The title is hidden, so the typeface set just above only shows if the title is made
		// visible again.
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
		if(bottomMenu.isOpen()){
			hideMenu();	
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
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
		case R.id.continueButton:
			boolean isChecked = false;
			// Stops at the first non-zero count; for example, counts [0, 1] set isChecked at i =
			// 1, while [0, 0] leave it false.
			for(int i = 0 ; i < items.size() ; i++){
				if(items.get(i).getCount() != 0){
					isChecked = true;
					break;
				}
			}
			if(isChecked){
				intent = new Intent(activity, AdversEventSuggestionActivity.class);
			}else{
				intent = new Intent(activity, AdversEventInformationActivity.class);
				// Passes the suggestion activity's name as screenName, with the screen14 string as
				// the description.
				intent.putExtra("screenName", "AdversEventSuggestionActivity");
				intent.putExtra("title", "Information");
				intent.putExtra("description", getResources().getString(R.string.screen14));
			}
			// This screen stays on the stack in both cases, so Back from the next screen returns
			// here.
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advers_event_immuno_deficiency);

		initViews();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This check runs on every resume, so the screen closes whenever the adverse-event flow has ended.
		if(!FrontEngine.getInstance().adverseEventActive)
			finish();
	}


}
