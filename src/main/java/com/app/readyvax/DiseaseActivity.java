/*
 * Shows one disease or vaccine entry that the caller has selected on the FrontEngine singleton:
 * its name, its description and, when it has a video link, an embedded YouTube fragment with a
 * thumbnail. onCreate reads that entry and the Activity_Type extra before initViews. initViews
 * builds the bottom menu first, then the texts and video, and then looks up the matching vaccine
 * by name. The vaccine button uses that lookup to open VaccineActivityModified for the vaccine it
 * found. Opening the bottom menu shows mainLayout as an overlay, and scrolling, tapping the
 * overlay or pressing back closes it.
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
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiseaseActivity extends BaseActionBarFragmentActivity implements OnClickListener {


    VaccineDetail disease = null;
    private boolean menuOpened = false;
    private LinearLayout mainLayout, backLayout, menuLayout;
    private TextView titleText;
    private TextView nameText;
    private ScrollView scrollView;
    private BottomLeftMenu bottomMenu;
    private Activity activity;
    private ImageView videoImage;
    private TextView playText;
    private RelativeLayout videoLayout;
    private TextView descText;
    TextView vaccineButton;
    private ArrayList<VaccineDetail> vaccines;
    /**
     * Position of the first vaccine whose name equals the disease's vaccine type name. It equals
     * vaccines.size() when nothing matches.
     */
    private int vaccineIndex = 0;
    private VideoFragment videoFragment;
    String activityType;

    public void initViews() {
        activity = this;

        // Runs before mainLayout is assigned. This works because the menu's tap listener reads
        // that field only at tap time.
        initBottomMenu();

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setTypeface(regularTypeface);
        // getName must not be null. An empty name leaves the layout's own text in place.
        if(!disease.getName().equals("")){

            nameText.setText(disease.getName());
        }

        videoImage = (ImageView) findViewById(R.id.videoImage);
        playText = (TextView) findViewById(R.id.playtext);
        playText.setTypeface(regularTypeface);
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);

        initVideo();


        descText = (TextView) findViewById(R.id.desc);
        descText.setTypeface(regularTypeface);
        // The description is set only when present, so a null or empty detail keeps the layout's
        // default text.
        if(disease.getDetail() != null && !disease.getDetail().equals("")){

            descText.setText(disease.getDetail());
        }





        scrollView = (ScrollView) findViewById(R.id.scrollView);
        initScrollListener();

        vaccineButton = (TextView) findViewById(R.id.view_vaccine);
        vaccineButton.setTypeface(regularTypeface);
        vaccineButton.setOnClickListener(this);

        // Only the diseases type forces the button visible. For other types its visibility stays
        // as the layout declares it, while its listener is attached either way.
        if(activityType.equals("diseases")){
            vaccineButton.setVisibility(View.VISIBLE);
        }

        vaccines = FrontEngine.getInstance().getVaccines().getQuestions();

        if (vaccines != null) {
            vaccineIndex = 0;
            // Linear search. With three vaccines where the second matches, the loop breaks with
            // vaccineIndex 1. With no match it runs to 3, which onClick treats as not found.
            for (; vaccineIndex < vaccines.size(); vaccineIndex++) {

                if (vaccines.get(vaccineIndex).getName().equals(disease.getVaccineTypeName())) {
                    System.out.println("Vaccine names: " + vaccines.get(vaccineIndex).getName() + " at position: " + vaccineIndex);
                    break;
                }
            }
        }

    }

    public void initVideo(){
        String url = disease.getVideoUrl();
        String videoId = null;
        // Fallback thumbnail, kept when the link yields no video id.
        String thumbUrl = "http://img.youtube.com/vi/jrkgB1Wxplo/maxresdefault.jpg";
        // The link must be non-null. An empty one hides the video area and builds no fragment,
        // leaving videoFragment null for onBackPressed.
        if(!url.equals("")){

            // extracts the YouTube video id from the link
            String pattern = "(?<=watch\\?v=|/videos/|/youtu.be/|embed\\/)[^#\\&\\?]*";

            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);

            if( matcher.find() )
            {
                videoId = matcher.group();
                thumbUrl = "http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";

            }
            // Uses activity, so initViews must set it before calling initVideo.
            Picasso.with(activity).load(thumbUrl).into(videoImage);
            videoFragment = new VideoFragment();

            FrontEngine.getInstance().videoPlaceholder = videoImage;
            Bundle args = new Bundle();
            args.putString("url", videoId);
            videoFragment.setArguments(args);
            // commit schedules the swap of the video container's contents, so the fragment is
            // attached after this method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.video_rl, videoFragment).commit();
            videoLayout.setVisibility(View.VISIBLE);

        }
        else {
            videoLayout.setVisibility(View.GONE);
        }

        // The tap handler receives the full link rather than the extracted id.
        final String videoUrl = url;
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(activity, CustomChromeTabsAndroid.class);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browserIntent.putExtra("WEBVIEW_TITLE", "Youtube");
                browserIntent.putExtra("WEBVIEW_URL", videoUrl);
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }


    public void initScrollListener() {
        // Any scroll closes an open menu.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                hideBottomMenu();
            }

        });
    }


    public void initBottomMenu() {
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        // Forces a known closed state before the toggle reads isOpen.
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!bottomMenu.isOpen()) {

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


    public void hideBottomMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();

            // Cleared here to match bottomMenu being closed.
            menuOpened = false;
        }

    }

    @Override
    public void onBackPressed() {
       // An open menu is closed without a transition. Otherwise a full-screen video leaves full
       // screen and the screen stays, or else the activity finishes. In either of those cases the
       // slide-out transition is applied.
       if (bottomMenu.isOpen()) {


            hideBottomMenu();
            return;
        } else if(videoFragment != null && FrontEngine.isFullScreen){
            videoFragment.exitFullscreen();
        } else {

            super.onBackPressed();

        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.mainLayout:
                hideBottomMenu();
                break;
            case R.id.view_vaccine:
                // With no vaccine of the disease's vaccine type name, the tap opens nothing.
                if (vaccines == null || vaccineIndex >= vaccines.size()) break;
                // Replaces the shared FrontEngine selection with the found vaccine before
                // launching the next screen. This is the same slot this screen read its own entry
                // from in onCreate.
                FrontEngine.getInstance().setSelectedDetail(vaccines.get(vaccineIndex));

                Intent intent = new Intent(this, VaccineActivityModified.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("vdName", vaccines.get(vaccineIndex).getName());
                intent.putExtra("Activity_Type","vaccine");
                intent.putExtra("Root","Activity");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disease_activity);

        disease = FrontEngine.getInstance().getSelectedDetail();
        // getExtras must be non-null and Activity_Type must be present, since initViews calls
        // equals on the value.
        activityType = getIntent().getExtras().getString("Activity_Type");
        initViews();
    }


}
