/*
 * Shows one side-effect question screen, with a title, name and description taken from the
 * launching intent, and Yes and No actions whose targets depend on the screenName extra. With
 * screenName sideEffectDetail, Yes opens this same activity again as sideEffectSubDetail with a
 * fixed description, and from sideEffectSubDetail, Yes opens the information screen. No opens the
 * vaccine screen from either step and passes name and id along. The screen finishes on resume when
 * the adverse event flow is inactive.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;

public class SideEffectDetailActivity extends BaseActionBarFragmentActivity implements OnClickListener {
	private Activity mActivity;
	private TextView titleTextView,nameTextView,guideTextView, yesTextView, noTextView;
	private LinearLayout mainLayout, menuLayout,backLayout;

	private BottomLeftMenu bottomMenu;
	private Intent mIntent;
	private String name="";
	private String id="";
	private String screenName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advers_event_immunization);
		initViews();
	}

	public void initViews() {
		mActivity = this;

		initMenu();

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(mActivity);

		// The screenName extra must be present, because equals is called on the returned string;
		// values other than sideEffectDetail and sideEffectSubDetail make Yes and No do nothing.
		if(!getIntent().getExtras().getString("screenName").equals(null) && !getIntent().getExtras().getString("screenName").equals("")){
			screenName = getIntent().getExtras().getString("screenName");
		}
		nameTextView = (TextView) findViewById(R.id.name);
		nameTextView.setTypeface(regularTypeface);
		name=getIntent().getExtras().getString("name");
		// name and id are carried forward to the next screens, and id is not shown here.
		id=getIntent().getExtras().getString("id");
		nameTextView.setText(name.equals(null) || name.equals("") ? "" : name);

		guideTextView = (TextView) findViewById(R.id.guideText);
		guideTextView.setTypeface(regularTypeface);

		// The description extra must be present as well, and an empty one leaves the guide text
		// blank.
		guideTextView.setText(getIntent().getExtras().getString("description").equals(null) || getIntent().getExtras().getString("description").equals("") ? "" : getIntent().getExtras().getString("description"));
		yesTextView = (TextView) findViewById(R.id.yes);
		yesTextView.setTypeface(regularTypeface);
		yesTextView.setOnClickListener(this);

		noTextView = (TextView) findViewById(R.id.no);
		noTextView.setTypeface(regularTypeface);
		noTextView.setOnClickListener(this);
	}

	public void initMenu(){

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(mActivity);

		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
				} else {
					hideMenu();
				}
			}
		});

		titleTextView = (TextView) findViewById(R.id.title);
		// Reads the title extra, which must be present for the same reason as screenName.
		titleTextView.setText(getIntent().getExtras().getString("title").equals(null) || getIntent().getExtras().getString("title").equals("") ? "" : getIntent().getExtras().getString("title"));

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
		case R.id.yes:
			// Yes from the first step reopens this activity as the sub step, keeping name and id
			// so the No path there still has them.
			if(screenName.equals("sideEffectDetail")){
				mIntent = new Intent(mActivity, SideEffectDetailActivity.class);
				mIntent.putExtra("screenName", "sideEffectSubDetail");
				mIntent.putExtra("title", "Side effect");
				mIntent.putExtra("description", mActivity.getResources().getString(R.string.side_effect_sub_desc));
				mIntent.putExtra("name", name);
				mIntent.putExtra("id", id);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if(screenName.equals("sideEffectSubDetail")){
				// Yes from the sub step ends at the information screen, and name and id are not
				// passed on.
				mIntent = new Intent(mActivity, AdversEventInformationActivity.class);
				mIntent.putExtra("screenName", "sideEffectSubDetail");
				mIntent.putExtra("title", "Information");
				mIntent.putExtra("description", getResources().getString(R.string.inconsistence_desc));
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		case R.id.no:
			if(screenName.equals("sideEffectDetail")){
				// Both steps send No to the same vaccine screen; any other screenName returns
				// without starting anything, so mIntent is never null at the putExtra calls.
				mIntent = new Intent(mActivity, AdversEventVaccineActivity.class);
			} else if(screenName.equals("sideEffectSubDetail")){
				mIntent = new Intent(mActivity, AdversEventVaccineActivity.class);
			} else {
				return;
			}
			mIntent.putExtra("name", name);
			mIntent.putExtra("id", id);
			mActivity.startActivity(mIntent);
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishes when FrontEngine's adverseEventActive flag is off, so returning to this screen
		// after the flow ends closes it.
		if(!FrontEngine.getInstance().adverseEventActive)
			finish();
	}
}
