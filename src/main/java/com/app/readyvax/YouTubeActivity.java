/*
 * Plays one fixed YouTube video in a VideoFragment under a custom action bar titled "YouTube" with
 * a back arrow. The thumbnail view is handed to FrontEngine as videoPlaceholder before the
 * fragment is added, the same way the detail screen's loadVideo does it. The transaction goes on
 * the back stack, so the first Back press removes the fragment and the next one leaves the screen.
 */
package com.app.readyvax;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;

public class YouTubeActivity extends BaseActionBarFragmentActivity{

    RelativeLayout toolbarLayout;
    ImageView backIcon,videoImage;
    TextView  titleView;
    VideoFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        View actionBarNormal = getLayoutInflater().inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(actionBarNormal);
        Toolbar toolbar = (Toolbar) actionBarNormal.getParent();
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_rl);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        backIcon = (ImageView) findViewById(R.id.actionbar_icon);
        titleView.setTypeface(regularTypeface);
        titleView.setText("YouTube");
        // The title is drawn at 18sp, set here in code.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(getResources().getColor(R.color.color_white));

        backIcon.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.mipmap.icon_right_arrow);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        videoImage = (ImageView) findViewById(R.id.videoImage);

        videoFragment = new VideoFragment();
        // Set before the fragment transaction, so the placeholder is in FrontEngine by the time
        // the fragment is attached.
        FrontEngine.getInstance().videoPlaceholder = videoImage;
        Bundle bundle = new Bundle();
        // The video id is a constant here and not read from the intent, so every launch plays the
        // same video.
        bundle.putString("url", "fhWaJi1Hsfo");
        videoFragment.setArguments(bundle);

        // Apply the fragment to the activity
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.imview, videoFragment)
                .addToBackStack(null)
                .commit();
    }
}
