/*
 * Acts as a launcher with no layout. It builds the custom tab and finishes at once, so going back
 * from the tab lands on the screen that started it.
 */
package com.app.readyvax;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens the "WEBVIEW_URL" extra in a custom tab in the app's colours, then closes.
 */
public class CustomChromeTabsAndroid extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTabsIntent customTab = new CustomTabsIntent.Builder()
                .setToolbarColor(getResources().getColor(R.color.color_primary))
                .setShowTitle(true)
                .build();
        customTab.launchUrl(this, Uri.parse(getIntent().getStringExtra("WEBVIEW_URL")));
        finish();
    }
}
