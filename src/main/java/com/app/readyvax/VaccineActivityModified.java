/*
 * Shows one vaccine as a list of its non-empty sections next to a slide-out bottom menu.
 * initialize reads the selected detail and the extras, sets up the menu, builds the section list
 * and shows the "vdName" extra with line breaks turned into spaces. While menuOpen is false, a tap
 * on a section opens VaccineDiseasesDetailActivity for it; otherwise the tap only closes an open
 * menu. mainLayout is shown while the menu is open, and tapping it, scrolling the list or pressing
 * back closes the menu.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.adapter.VaccineModifiedAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.LabeledCount;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;

public class VaccineActivityModified extends BaseActionBarFragmentActivity implements OnClickListener{

	private ListView menuList;
	private LinearLayout mainLayout, backLayout, menuLayout;
	public static VideoFragment videoFragment;
	VaccineDetail vaccineData = null;
	VaccineModifiedAdapter menuAdapter;
	private BottomLeftMenu bottomMenu;
	private TextView titleText, nameText;
	String activityType, root;

	private Intent intent;
	String pdfViewerPrefix = "http://drive.google.com/viewerng/viewer?embedded=true&url=";
	/**
	 * Set to true both when the menu opens and when a section screen is launched, so further taps
	 * on the list start nothing until onResume clears it.
	 */
	private boolean menuOpen = false;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine_modified);

		initialize();


	}

	public void initialize(){

		vaccineData = FrontEngine.getInstance().getSelectedDetail();
		activityType = getIntent().getExtras().getString("Activity_Type");

		root = getIntent().getExtras().getString("Root");

		activity = this;

		// Must run after activity is assigned, since that field is handed to the menu.
		setupBottomMenu();

		menuList = (ListView) findViewById(R.id.listview);

		// Needs menuList found first, because the adapter is set on it.
		loadMenuItems();

		// Found after setupBottomMenu, which is fine because the menu's click listener reads it
		// only when tapped.
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		//For Bottom Menus
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		nameText = (TextView)findViewById(R.id.name);
		nameText.setTypeface(regularTypeface);
		// The "vdName" extra must be present; newlines become spaces so the name fits on one line.
		nameText.setText(getIntent().getStringExtra("vdName").replace("\n", " "));
	}

	public void loadMenuItems() {

		// Sections are added in a fixed order and empty ones are skipped, so a list position is
		// not a fixed section id. With empty safety text, "Who Should Get It" sits at position 1.
		ArrayList<LabeledCount> sections = new ArrayList<>();
		if (!vaccineData.getDetail().equals(""))
			sections.add(new LabeledCount("Overview", R.mipmap.icon_file_information));

		if (!vaccineData.getSafety().equals(""))
			sections.add(new LabeledCount("Safety", R.mipmap.icon_check_shield));

		if (!vaccineData.getWhoShouldGet().equals(""))
			sections.add(new LabeledCount("Who Should Get It", R.mipmap.icon_group_check));

		if (!vaccineData.getRecommendation().equals(""))
			sections.add(new LabeledCount("Recommended Schedule", R.mipmap.icon_calendar_check));

		if (!vaccineData.getBrandName().equals(""))
			sections.add(new LabeledCount("Brand Information", R.mipmap.icon_network_information));

		menuAdapter = new VaccineModifiedAdapter(VaccineActivityModified.this, sections);

		menuList.setAdapter(menuAdapter);

		setListeners();

	}

	public void setListeners(){

		menuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if(!menuOpen){
					menuOpen = true;
					// The heading is read from the tapped row's text view and sent along with the
					// position as a string.
					TextView textView = (TextView)view.findViewById(R.id.text);
					intent = new Intent(VaccineActivityModified.this, VaccineDiseasesDetailActivity.class);
					intent.putExtra("headingTitle", textView.getText().toString());
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("vdName",getIntent().getStringExtra("vdName").replace("\n", " "));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					if(bottomMenu.isOpen()){
						closeMenu();
					}
				}
			}
		});

		// Any change of scroll state closes the menu.
		menuList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				closeMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}
		});

	}

	public void setupBottomMenu(){
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);
		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
					menuOpen = true;
				} else {
					closeMenu();
				}
			}
		});

		titleText = (TextView) findViewById(R.id.title);
		titleText.setVisibility(View.GONE);
		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Does nothing when the menu is already closed, so a menuOpen set by launching a section stays
	 * true until onResume.
	 */
	public void closeMenu() {
		if(bottomMenu.isOpen()){
			mainLayout.setVisibility(View.GONE);
			bottomMenu.close();
			menuOpen = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and leaves the screen only on the next press.
		if(bottomMenu.isOpen()){
			closeMenu();
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.mainLayout:
				closeMenu();
				break;

			case R.id.backLay:
				onBackPressed();
				break;
		}
	}

	/**
	 * Coming back from a section screen clears the launch guard and makes sure the menu starts
	 * closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		menuOpen = false;
		bottomMenu.close();
	}

}
