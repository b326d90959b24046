/*
 * Shows one tutorial taken from the FrontEngine singleton: its name and detail text, plus either
 * an embedded YouTube video with a thumbnail or a button that opens the tutorial's external link
 * in CustomChromeTabsAndroid, depending on the DETAIL_TYPE extra. onCreate must read both the
 * tutorial and the type before initViews, which looks up every view and then calls initBottomMenu,
 * initScrollListener and initVideo. A slide-up bottom menu is the state the handlers share.
 * Opening it shows mainLayout as a tap-to-close overlay, and scrolling, tapping that overlay or
 * pressing back closes it.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Tutorial;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailActivity extends BaseActionBarFragmentActivity implements OnClickListener {
    Tutorial detailItem;
    /**
     * Chooses the layout. 0 shows the video and hides the vaccine button, 1 shows the button and
     * hides the video, and any other value hides both.
     */
    int detailType = 0;
    private LinearLayout mainLayout, backLayout, menuLayout;
    private TextView titleText;
    private TextView nameText;
    private BottomLeftMenu bottomMenu;
    private boolean menuOpened = false;
    private ScrollView scrollView;
    private Activity activity;

    ImageView videoImage;
    RelativeLayout videoLayout;
    TextView overviewText;
    LinearLayout overviewLayout;
    TextView vaccineButtonText;
    LinearLayout vaccineButtonLayout;
    VideoFragment videoFragment;


    public void initViews() {
        // Must be set before initBottomMenu, which hands it to the menu.
        activity = this;
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setTypeface(regularTypeface);
        nameText.setText(detailItem.getName());

        initBottomMenu();

        overviewLayout = (LinearLayout) findViewById(R.id.overview_ll);
        overviewText = (TextView) findViewById(R.id.textView1);
        videoImage = (ImageView) findViewById(R.id.videoImage);
        overviewText.setTypeface(regularTypeface);
        overviewText.setText(detailItem.getDetail());
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);


        overviewLayout.setVisibility(View.VISIBLE);

        vaccineButtonLayout = (LinearLayout) findViewById(R.id.view_vaccine_button);

        if (detailType == 1) {
            vaccineButtonText = (TextView) findViewById(R.id.view_vaccine);
            vaccineButtonText.setOnClickListener(this);

        } else {
            vaccineButtonLayout.setVisibility(View.GONE);
        }


        scrollView = (ScrollView) findViewById(R.id.scrollView);
        initScrollListener();
        initVideo();


    }

    public void initScrollListener() {
        // Any scroll of the content closes an open menu. hideBottomMenu does nothing when the menu
        // is already closed, so repeated scroll events are harmless.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                hideBottomMenu();
            }

        });
    }

    public void initBottomMenu() {
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        // Forces a known closed state before the toggle below reads isOpen.
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!bottomMenu.isOpen()) {

                    // mainLayout is shown only while the menu is open, so a tap outside the menu
                    // reaches onClick and closes it.
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();
                    menuOpened = true;


                } else {
                    hideBottomMenu();
                }

            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    public void initVideo() {

        String url = detailItem.getVideoUrl();
        String videoId = null;
        // Fallback thumbnail, kept when no video id can be found in the link.
        String thumbUrl = "http://img.youtube.com/vi/jrkgB1Wxplo/maxresdefault.jpg";
        if (detailType == 0) {
            if (!detailItem.getVideoUrl().equals("")) {

                // extracts the YouTube video id from the link
                String pattern = "(?<=watch\\?v=|/videos/|/youtu.be/|embed\\/)[^#\\&\\?]*";

                // For a link ending in watch?v=abc123&t=5, the lookbehind anchors just after
                // watch?v= and the character class stops at &. The match is abc123, and the
                // hqdefault thumbnail for that id is loaded.
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(url);

                // With no match, videoId stays null and is passed on as the "url" argument as is.
                if (matcher.find()) {
                    videoId = matcher.group();
                    thumbUrl = "http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";

                }
                Picasso.with(this).load(thumbUrl).into(videoImage);
                videoFragment = new VideoFragment();

                // Stores this screen's thumbnail view in shared FrontEngine state before the
                // fragment transaction is committed.
                FrontEngine.getInstance().videoPlaceholder = videoImage;
                Bundle args = new Bundle();
                args.putString("url", videoId);
                videoFragment.setArguments(args);
                // replace swaps out any fragment already in the video container. commit only
                // schedules the transaction, so the fragment is attached after this method
                // returns.
                getSupportFragmentManager().beginTransaction().replace(R.id.video_rl, videoFragment).commit();
                videoLayout.setVisibility(View.VISIBLE);

            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            videoImage.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }

        // The tap handler gets the full link, not the extracted id. The handler is attached even
        // when the video area is hidden.
        final String videoUrl = url;
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(DetailActivity.this, CustomChromeTabsAndroid.class);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browserIntent.putExtra("WEBVIEW_TITLE", "Youtube");
                browserIntent.putExtra("WEBVIEW_URL", videoUrl);
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }

    public void hideBottomMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handled in three ways. An open menu is closed with no transition. A full-screen
        // video leaves full screen while the screen stays. Otherwise the activity finishes. The
        // slide-out transition runs in the last two cases.
        if (bottomMenu.isOpen()) {


            hideBottomMenu();
            return;
        } else if(videoFragment != null && FrontEngine.isFullScreen){
            videoFragment.exitFullscreen();
        }   else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back control takes the same path as the hardware back key.
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.mainLayout:
                hideBottomMenu();
                break;
            case R.id.view_vaccine:
                // Opens the tutorial's external link, not its video, in the same in-app browser
                // screen.
                Intent browserIntent = new Intent(activity, CustomChromeTabsAndroid.class);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browserIntent.putExtra("WEBVIEW_TITLE", "Youtube");
                browserIntent.putExtra("WEBVIEW_URL", detailItem.getExternalUrl());
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // Read from shared state rather than from the intent, so the caller must select the
        // tutorial on FrontEngine before starting this activity. initViews dereferences it.
        detailItem = FrontEngine.getInstance().getSelectedTutorial();

        // A missing extra defaults to 0, the video layout.
        detailType = getIntent().getIntExtra("DETAIL_TYPE", 0);

        initViews();
    }

}
