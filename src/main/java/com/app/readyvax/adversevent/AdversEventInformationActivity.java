/*
 * Shows one information step of the adverse event flow, taking its title and guide text from the
 * intent extras "title" and "description". onCreate inflates the layout and calls initViews, which
 * first runs initToolbar. The description decides whether action becomes "CONTINUE", and onClick
 * later compares the bottom button's label against it to choose the next screen. A BottomLeftMenu
 * slides out from the menu area, and mainLayout is shown as a tap-to-dismiss overlay while it is
 * open. Leaving through the immunization route clears FrontEngine's shared adverseEventActive
 * flag, which onResume checks.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;

public class AdversEventInformationActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

    private LinearLayout backLayout,menuLayout,mainLayout;
    private TextView nameView,guideText,titleView;
    private TextView backToMainView;
    private Intent intent;
    private Activity activity;
    private BottomLeftMenu bottomMenu;
    /**
     * Stays empty unless initViews finds that the description matches screen_9_desc, in which case
     * it becomes "CONTINUE".
     */
    public String action="";

    public void initViews(){
        // Must be set before initToolbar runs, because initToolbar passes activity to
        // bottomMenu.setActivity.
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
        // An empty description leaves the guide text blank and action unchanged, so the bottom
        // button keeps its layout label.
        if(!getIntent().getExtras().getString("description").equals(null)
                &&!getIntent().getExtras().getString("description").equals(""))
        {
            guideText.setText(getIntent().getExtras().getString("description"));

            // The match ignores case, so a description equal to screen_9_desc in any letter case
            // turns this into the CONTINUE variant of the screen.
            if(getIntent().getExtras().getString("description").equalsIgnoreCase(getResources().getString(R.string.screen_9_desc)))
            {
                action="CONTINUE";
            }

        }else {
            guideText.setText("");
        }


        backToMainView=(TextView)findViewById(R.id.backToMain) ;
        backToMainView.setTypeface(regularTypeface);
        backToMainView.setOnClickListener(this);

        // The label is replaced only in the CONTINUE case, which is what lets onClick tell the two
        // variants apart later.
        if(action.equals("CONTINUE"))
            backToMainView.setText(action);


    }

    public void initToolbar(){
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the menu also shows mainLayout, so a tap outside the menu reaches
                // onClick's mainLayout case and closes it.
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

        if(!getIntent().getExtras().getString("title").equals(null)
                &&!getIntent().getExtras().getString("title").equals("")) {
            titleView.setText(getIntent().getExtras().getString("title"));
        }else{
            titleView.setText("");
        }

        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    /**
     * Does nothing when the menu is already closed, so it is safe to call from any tap on
     * mainLayout.
     */
    public void hideMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and stays on the screen, and only a second press
        // navigates.
        if(bottomMenu.isOpen()){
            hideMenu();
        }else {
            // When the screenName extra equals FrontEngine's immunizationScreenName, the
            // immunization screen is started explicitly instead of using the default back
            // behaviour; in both cases this screen then finishes.
            if (getIntent().getExtras().getString("screenName")
                    .equals(FrontEngine.getInstance().immunizationScreenName)) {
                intent = new Intent(activity, AdversEventImmunizationActivity.class);
                startActivity(intent);
            } else {
                super.onBackPressed();
            }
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

            case R.id.backToMain:
                // In the CONTINUE variant the label equals action, so the vaccine time screen
                // opens on top and this screen stays in the stack. Otherwise the immunization
                // screen opens, the flow flag is cleared and this screen finishes.
                if(backToMainView.getText().toString().equals(action)){

                    intent = new Intent(activity, AdversEventVaccineTimeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                     }
                else {
                    intent = new Intent(activity, AdversEventImmunizationActivity.class);
                    startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // Cleared before finish so that the other flow screens that check the flag in
                // onResume close as they come back to the front.
                FrontEngine.getInstance().adverseEventActive = false;
                finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advers_event_information);
        initViews();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Closes this screen once another screen has cleared the shared adverseEventActive flag.
        if(!FrontEngine.getInstance().adverseEventActive)
            finish();
    }


}
