/*
 * Shows a small menu with three rows that open the role selection, topic grid and about screens.
 * initViews attaches this activity as the click listener for all three rows and sets their fonts,
 * and onClick starts the chosen screen with a slide-left transition.
 */
package com.app.readyvax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;

public class MenuActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {

    private LinearLayout changeRoleLayout;
    private LinearLayout selectTopicLayout;
    private LinearLayout aboutLayout;

    private TextView changeRoleText;
    private TextView selectTopicText;
    private TextView aboutText;

    /**
     * Reused for whichever screen the last click started.
     */
    private Intent launchIntent;

    private void initViews() {
        changeRoleLayout = (LinearLayout) findViewById(R.id.changeRolelay);
        changeRoleLayout.setOnClickListener(this);
        selectTopicLayout = (LinearLayout) findViewById(R.id.selectTopicLay);
        selectTopicLayout.setOnClickListener(this);
        aboutLayout = (LinearLayout) findViewById(R.id.aboutReadyvaxLay);
        aboutLayout.setOnClickListener(this);

        changeRoleText = (TextView) findViewById(R.id.change_role_text);
        changeRoleText.setTypeface(regularTypeface);
        selectTopicText = (TextView) findViewById(R.id.select_topic_text);
        selectTopicText.setTypeface(regularTypeface);
        aboutText = (TextView) findViewById(R.id.about_readyvax_text);
        aboutText.setTypeface(regularTypeface);
    }

    /**
     * Back plays the reverse slide transition and finishes this menu.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one target activity; an id not listed starts nothing.
        switch (v.getId()) {
            case R.id.changeRolelay:
                launchIntent = new Intent(MenuActivity.this, SelectUserRoleActivity.class);
                startActivity(launchIntent);
                break;
            case R.id.selectTopicLay:
                launchIntent = new Intent(MenuActivity.this, MainActivity.class);
                startActivity(launchIntent);
                break;
            case R.id.aboutReadyvaxLay:
                launchIntent = new Intent(MenuActivity.this, AboutActivity.class);
                startActivity(launchIntent);
                break;
        }
        // The transition is applied after every click, even when no activity was started.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
