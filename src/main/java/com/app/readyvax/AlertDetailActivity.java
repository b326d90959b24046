/*
 * Renders one alert, read from FrontEngine at creation time. When the alert has a link, it is
 * handed to CustomChromeTabsAndroid through the WEBVIEW_TITLE and WEBVIEW_URL extras.
 * FrontEngine.setSelectedAlert must be called before this screen starts, since every field read
 * assumes a non-null alert.
 */
package com.app.readyvax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.Notification;

/**
 * Shows the alert held by FrontEngine.setSelectedAlert: its name, date, text and, when it has
 * one, its link, which opens in CustomChromeTabsAndroid.
 */
public class AlertDetailActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    Notification alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);
        alert = FrontEngine.getInstance().getSelectedAlert();
        findViewById(R.id.backLay).setOnClickListener(this);
        ((TextView) findViewById(R.id.name)).setTypeface(regularTypeface);
        TextView titleView = (TextView) findViewById(R.id.alert_title);
        titleView.setTypeface(boldTypeface);
        titleView.setText(alert.getName());
        TextView dateView = (TextView) findViewById(R.id.alert_date);
        dateView.setTypeface(regularTypeface);
        dateView.setText(alert.getUpdatedAt());
        TextView descView = (TextView) findViewById(R.id.alert_desc);
        descView.setTypeface(regularTypeface);
        // A non-empty detail wins; when the detail is "" the alert message is shown instead.
        descView.setText(alert.getDetail().equals("") ? alert.getAlertMessage() : alert.getDetail());
        TextView linkView = (TextView) findViewById(R.id.alert_link);
        // Only a non-empty link gets the click listener, so the else branch of onClick runs only
        // for the link view.
        if (alert.getExternalUrl().equals("")) {
            linkView.setVisibility(View.GONE);
        } else {
            linkView.setTypeface(regularTypeface);
            linkView.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backLay) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, CustomChromeTabsAndroid.class);
            intent.putExtra("WEBVIEW_TITLE", alert.getName());
            intent.putExtra("WEBVIEW_URL", alert.getExternalUrl());
            startActivity(intent);
            // The forward slide mirrors the back slide in onBackPressed.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
