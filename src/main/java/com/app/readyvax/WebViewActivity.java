/*
 * Opens the page named by the "WEBVIEW_URL" intent extra in a WebView, under a custom action bar
 * titled with "WEBVIEW_TITLE" and fitted with a back arrow. Links tapped in the page load in the
 * same WebView through WebPageClient.
 */
package com.app.readyvax;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;

public class WebViewActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

    private WebView webView;
    String pageTitle ="";
    String pageUrl ="";
    RelativeLayout toolbarLayout;
    ImageView backIcon,userImage;
    TextView  titleView;


    @Override
    public void onBackPressed() {

        // The reverse slide animation matches the one the detail screen uses when it opens a page.
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.actionbar_icon:
                onBackPressed();
                break;
            default:
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // With no extras both fields keep "", so the title is blank and an empty URL is loaded.
        if (getIntent().getExtras() != null){

            pageTitle = getIntent().getExtras().getString("WEBVIEW_TITLE","");
            pageUrl = getIntent().getExtras().getString("WEBVIEW_URL","");
        }


            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setElevation(0.0F);
            View actionBarNormal = getLayoutInflater().inflate(R.layout.actionbar, null);
            getSupportActionBar().setCustomView(actionBarNormal);
            // The custom view's parent is cast to the support Toolbar. Zero insets let the custom
            // bar fill the full width.
            Toolbar toolbar = (Toolbar) actionBarNormal.getParent();
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_rl);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        backIcon = (ImageView) findViewById(R.id.actionbar_icon);
        userImage = (ImageView) findViewById(R.id.actionbar_user_image);
        titleView.setTypeface(regularTypeface);
        titleView.setText(pageTitle);
        titleView.setTextColor(getResources().getColor(R.color.color_white));

            backIcon.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
            // The back icon's click returns through onClick and onBackPressed.
            backIcon.setImageResource(R.mipmap.icon_right_arrow);
            backIcon.setOnClickListener(this);
       webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new WebPageClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is turned on so pages that need scripts can work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        // Loads pageUrl exactly as passed in. The detail screen sends pdf links already wrapped in
        // its viewer prefix.
        webView.loadUrl(pageUrl);

    }


    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.getUrl();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the error details at debug level and then defers to the default handling.
            Log.d("","testing onReceivedError"+view+"errorCode"+errorCode+"failingUrl"+failingUrl+"description"+description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
