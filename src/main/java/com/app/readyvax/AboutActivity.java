/*
 * Shows an about screen whose third paragraph holds a colored, clickable span that starts an email
 * draft through the shared state, alongside a slide-out bottom-left menu. onCreate inflates the
 * layout, styles the texts and attaches the scroll listener, then wires the menu. mainLayout acts
 * as an overlay that is visible only while the menu is open. Tapping it, scrolling the page or
 * pressing back closes the menu before anything else happens.
 */
package com.app.readyvax;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;

public class AboutActivity extends BaseActionBarFragmentActivity implements
		View.OnClickListener {
	TextView aboutText1,aboutText2,aboutText3;
	ScrollView scrollView;
	private BottomLeftMenu bottomLeftMenu;
	private LinearLayout menuLayout,mainLayout;
	private LinearLayout backLayout;
	private ImageView menuIcon;

	private TextView titleView,  nameView;
	private Activity activity;

	private boolean wasShown = false;

	public void setupMenu() {

		// Kept so the menu can be handed this activity as its host.
		activity = this;

		bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		// Closed first so the screen always starts with the menu hidden, matching the overlay's
		// hidden state.
		bottomLeftMenu.close();
		bottomLeftMenu.setActivity(activity);
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		// mainLayout covers the content while the menu is open, so a tap outside the menu lands
		// here and closes it.
		mainLayout.setOnClickListener(this);
		
		
		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle: the overlay is shown before opening so taps outside the menu are caught;
				// when the menu is already open, hideMenu hides both.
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
		backLayout.setOnClickListener(this);
		menuIcon = (ImageView) findViewById(R.id.menuIcon);

	}

	
	public void setupAboutText(){
		aboutText1 = (TextView) findViewById(R.id.about_txt1);
		aboutText2 = (TextView) findViewById(R.id.about_txt2);
		aboutText3 = (TextView) findViewById(R.id.about_txt3);
		
		aboutText1.setTypeface(regularTypeface);
		aboutText2.setTypeface(regularTypeface);
		aboutText3.setTypeface(regularTypeface);
		
		nameView = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		
		String text3Complete = getString(R.string.about_3);
		
		// about_3 must contain "ready." and, after it, ".edu"; otherwise linkStart is -1 or the range is
		// reversed and setSpan throws. The +4 moves past ".edu": with "ready." at 10 and ".edu" at
		// 30, the link covers 10 to 34.
		final int linkStart = text3Complete.indexOf("ready.");
		final int linkEnd = text3Complete.indexOf(".edu") + 4;
		
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan below.
		aboutText3.setMovementMethod(LinkMovementMethod.getInstance());
		// SPANNABLE makes getText return a Spannable, which the cast on the next line relies on.
		aboutText3.setText(text3Complete, TextView.BufferType.SPANNABLE);
		Spannable mySpannable = (Spannable)aboutText3.getText();
		
		mySpannable.setSpan(new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
		    	// The empty string is passed as the email body, so the draft carries only the
		    	// recipient and subject from resources.
		    	BaseActionBarFragmentActivity.sharedState.sendEmail(getString(R.string.question_email_address), getString(R.string.subject_email), "", AboutActivity.this);
		    }
		}, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Colors the same range as the clickable span so the link stands out from the regular
		// text.
		mySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		addScrollListener();
	}
	
	public void addScrollListener(){
		// The observer fires on any scroll change in the view tree, so scrolling the text closes
		// an open menu.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				hideMenu();
			}
		});
	}
	
	public void hideMenu(){
		// Does nothing when the menu is already closed, so the scroll and overlay callbacks can
		// call it freely.
		if(bottomLeftMenu.isOpen()){
			mainLayout.setVisibility(View.GONE);
			bottomLeftMenu.close();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the menu; the screen is left only when the menu is
		// already closed.
		if (bottomLeftMenu.isOpen()) {
			hideMenu();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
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
		setContentView(R.layout.activity_about);
		
		setupAboutText();
		setupMenu();
	}
	
	
	

}
