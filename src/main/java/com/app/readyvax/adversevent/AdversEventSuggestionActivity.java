/*
 * Shows a suggestion screen in the adverse event flow, with a heading, two tappable items and a
 * continue button. onCreate inflates the layout and calls initViews, which runs initToolbar and
 * then wires every click except the menu toggle to onClick. Each item opens a fixed web page
 * through openUrl in CustomChromeTabsAndroid. Continue returns to the immunization screen and
 * clears FrontEngine's shared adverseEventActive flag, ending the flow for any screen that checks
 * it in onResume. The bottom menu opens with mainLayout as a tap-to-dismiss overlay, and back
 * closes the menu first.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.CustomChromeTabsAndroid;
import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;

public class AdversEventSuggestionActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

    private LinearLayout backLayout,menuLayout,mainLayout;
    private TextView nameView,guideText,titleView,headingView,title1View,title2View,continueButton;
    private Intent intent;
    private Activity activity;
    private RelativeLayout itemLayout1,itemLayout2;
    private BottomLeftMenu bottomMenu;

    /**
     * Uses the activity field as the context, so it depends on initViews having set it.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing CustomChromeTabsAndroid in the task and clears
     * the screens above it. The page title is always "Adverse Event", and the right-to-left slide
     * marks forward navigation.
     */
    public void openUrl(String url){
        intent = new Intent(activity, CustomChromeTabsAndroid.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEBVIEW_TITLE", "Adverse Event");
        intent.putExtra("WEBVIEW_URL", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void initViews(){
        // Assigned first because initToolbar, openUrl and the navigation intents all use it.
        activity=this;

        initToolbar();

        mainLayout=(LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);

        guideText=(TextView)findViewById(R.id.guideText);
        guideText.setTypeface(regularTypeface);

        headingView=(TextView)findViewById(R.id.heading) ;
        headingView.setTypeface(boldTypeface);

        title1View=(TextView)findViewById(R.id.title1) ;
        title1View.setTypeface(regularTypeface);

        title2View=(TextView)findViewById(R.id.title2) ;
        title2View.setTypeface(regularTypeface);

        continueButton = (TextView) findViewById(R.id.continueButton);
        continueButton.setTypeface(regularTypeface);
        continueButton.setOnClickListener(this);

        itemLayout1 = (RelativeLayout) findViewById(R.id.itemLay1);
        itemLayout1.setOnClickListener(this);
        itemLayout2 = (RelativeLayout) findViewById(R.id.itemLay2);
        itemLayout2.setOnClickListener(this);

    }

    public void initToolbar(){
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Showing mainLayout while the menu is open turns it into a tap target that closes
                // the menu through onClick.
                if (!bottomMenu.isOpen()) {
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();
                } else {
                    hideMenu();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(regularTypeface);
        // This screen sets no title text and hides the toolbar title entirely.
        titleView.setVisibility(View.GONE);

        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    /**
     * Does nothing when the menu is closed, so taps on mainLayout have no effect then.
     */
    public void hideMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu absorbs the first back press.
        if(bottomMenu.isOpen()){
            hideMenu();
        }else {
            // The left-to-right slide marks backward navigation, and finish ends this screen after
            // the default back handling.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.mainLayout:
                hideMenu();
                break;
            // Each item opens its own fixed page, and this screen stays in the stack underneath.
            case R.id.itemLay1:
                openUrl("http://www.hrsa.gov/vaccinecompensation/");
                break;
            case R.id.itemLay2:
                openUrl("https://vaers.hhs.gov/index");
                break;
            case R.id.continueButton:
                // The immunization screen opens with the backward slide, even though it is started
                // as a new screen.
                intent = new Intent(activity, AdversEventImmunizationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // With adverseEventActive set to false, other screens in this flow that check it in onResume
                // finish themselves when resumed.
                FrontEngine.getInstance().adverseEventActive = false;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advers_event_suggestion);
        initViews();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Closes this screen when another screen has already ended the flow by clearing adverseEventActive.
        if(!FrontEngine.getInstance().adverseEventActive)
            finish();
    }

}
