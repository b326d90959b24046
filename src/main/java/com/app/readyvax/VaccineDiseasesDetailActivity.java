/*
 * Shows one section of a vaccine's details, picked by the "headingTitle" intent extra, with the
 * section text, an optional video thumbnail and player fragment, and a bottom menu. onCreate calls
 * initViews, which reads the selected VaccineDetail from FrontEngine and hands off to showSection.
 * For the overview and brand sections, loadBrands matches the comma-separated brand names against
 * FrontEngine's product list and fills parallel URL lists, and the linkify methods turn each
 * matched name in the text into a tappable span. A tap stores the brand's position in brandIndex,
 * and showChooser's dialog opens the ACIP, CDC or FDA page, which reads its URL at that position.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.app.readyvax.dialog.BrandInformationDialog;
import com.app.readyvax.dialog.NoExternalLinkDialog;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.BrandInfo;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VaccineDiseasesDetailActivity extends BaseActionBarFragmentActivity implements View.OnClickListener{

    private VaccineDetail vaccineData = null;
    /**
     * Set by showSection from the vaccine data just before loadVideo is called with it.
     */
    private String videoUrl = "";
    private String lastVideoUrl = "";
    /**
     * Put in front of any ACIP, CDC or FDA URL whose last dot-separated segment is "pdf", so the
     * browser screen gets a viewer page rather than the raw file.
     */
    private String pdfViewerPrefix = "http://drive.google.com/viewerng/viewer?embedded=true&url=";
    private TextView titleView, nameView, descView;
    private Activity activity;
    private LinearLayout mainLayout, backLayout, menuLayout, brandsLayout;
    private BottomLeftMenu bottomMenu;
    /**
     * Static and also handed to FrontEngine as videoPlaceholder in loadVideo, so other classes can
     * reach the thumbnail view.
     */
    public static ImageView videoThumb;
    private VideoFragment videoFragment;
    private RelativeLayout videoLayout;
    public View divider;
    private ArrayList<BrandInfo> brands;
    public ArrayList<String> linkedBrands;
    private ArrayList<String> acipUrls;
    private ArrayList<String> cdcUrls;
    private ArrayList<String> fdaUrls;
    private ArrayList<String> brandNames;
    private boolean menuOpen = false;
    public ScrollView scrollView;
    /**
     * Position in linkedBrands and in the parallel acipUrls, cdcUrls and fdaUrls lists, set by a
     * span tap and read by the open...Page methods.
     */
    private int brandIndex = 0;
    /**
     * Position in brands, not in linkedBrands. It stays -1 until loadBrands finds a match or
     * showChooser finds the tapped name, and it is passed to the brand dialog.
     */
    public int selectedBrandIndex = -1;

    /**
     * Makes every occurrence of each term in text a clickable span in the primary color, matching
     * case-insensitively by lowercasing both sides. A null terms list gives the plain text back
     * with no spans.
     */
    private SpannableString linkifyTerms(String text,final ArrayList<String> terms){

        SpannableString spanString = new SpannableString(text);

        if (terms == null) return spanString;

        for (int j=0; j < terms.size(); j++) {

            // Only the part of the term before the first "(" is searched for. For example "Brand X
            // (ABC)" becomes "brand x", so the bare name in the text is linked.
            String pattern = terms.get(j).split("\\(")[0].trim().toLowerCase();

            // Pattern.quote makes regex characters in a brand name match literally.
            Pattern p = Pattern.compile(Pattern.quote(pattern));
            Matcher m = p.matcher(text.toLowerCase());

            // Copied into a final local so each span's click handler keeps its own term index.
            final int pos = j;

            while (m.find()) {

                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The term list is linkedBrands, so pos also indexes the URL lists that
                        // the open...Page methods read.
                        brandIndex = pos;
                        showChooser(terms.get(pos));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(activity.getResources().getColor(R.color.color_primary));
                    }

                }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        return spanString;
    }


    /**
     * Like linkifyTerms, but it matches the whole term with parentheses turned into spaces, and a
     * tap with no URLs shows an alert instead of the chooser.
     */
    private SpannableString linkifyBrands(String text,final ArrayList<String> terms){

        SpannableString spanString = new SpannableString(text);

        if (terms == null) return spanString;

        for (int k = 0; k < terms.size(); k++) {

            String checkedTerm = terms.get(k).replace("(", " ").replace(")", " ").toLowerCase();
            // Parentheses are swapped for spaces in both term and text, one character for one, so
            // match offsets in checkedText still point at the same characters in spanString. For
            // example "Foo (Bar)" becomes "foo  bar ".
            String checkedText = text.replace("(", " ").replace(")", " ").toLowerCase();
            Pattern p = Pattern.compile(Pattern.quote(checkedTerm));
            Matcher m = p.matcher(checkedText);

            final int pos = k;

            while (m.find()) {

                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        brandIndex = pos;
                        // The chooser only opens when at least one of the brand's three URLs is
                        // non-empty. When all three are empty, the alert dialog is shown instead.
                        if (!acipUrls.get(brandIndex).equals("") || !cdcUrls.get(brandIndex).equals("") || !fdaUrls.get(brandIndex).equals("")) {
                            showChooser(terms.get(pos));
                        } else {
                            showAlert("Alert");
                        }

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(activity.getResources().getColor(R.color.color_primary));
                    }

                }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        return spanString;
    }

    /**
     * Shows a YouTube thumbnail for url, puts a VideoFragment for its video id into the video
     * container, and makes a tap on the container open url in the browser screen. An empty url
     * hides the container.
     */
    public void loadVideo(final String url) {

        final String thumbPrefix = "http://img.youtube.com/vi/";
        final String thumbSuffix = "/hqdefault.jpg";
        String thumbUrl = "http://img.youtube.com/vi/jrkgB1Wxplo/maxresdefault.jpg";

        if (!url.equals("")) {

            // Takes the text after "watch?v=", "/videos/", "/youtu.be/" or "embed/" up to the
            // first "#", "&" or "?". For example ".../watch?v=abc&t=5" yields "abc".
            String pattern = "(?<=watch\\?v=|/videos/|/youtu.be/|embed\\/)[^#\\&\\?]*";

            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);

            String videoId = null;
            // With no match the default thumbnail stays, and videoId stays null and is passed to
            // the fragment as is.
            if (matcher.find()) {
                thumbUrl = thumbPrefix + matcher.group() + thumbSuffix;
                videoId = matcher.group();
            }
            videoThumb.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(thumbUrl).into(videoThumb);

            videoFragment = new VideoFragment();
            FrontEngine.getInstance().videoPlaceholder = videoThumb;
            Bundle bundle = new Bundle();
            bundle.putString("url", videoId);
            videoFragment.setArguments(bundle);

            // replace swaps out any fragment already in video_rl, so calling this again leaves one
            // player.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.video_rl, videoFragment)
                    .commit();
            videoLayout.setVisibility(View.VISIBLE);
        }else{
            videoLayout.setVisibility(View.GONE);
        }

        // The listener is set in both branches, and it opens the full url given, not just the
        // extracted id.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomChromeTabsAndroid.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("WEBVIEW_TITLE", "Youtube");
                intent.putExtra("WEBVIEW_URL", url);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }


    public void showAlert(String title){

        new NoExternalLinkDialog(this, title, new NoExternalLinkDialog.Callback() {}).show();
    }

    /**
     * Uses the entry at brandIndex, the linked brand that was tapped. loadBrands must have filled
     * acipUrls first.
     */
    public void openAcipPage(String title){

        Intent intent = new Intent(activity, CustomChromeTabsAndroid.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEBVIEW_TITLE",title);
        // A URL whose last dot-separated segment is exactly "pdf" gets pdfViewerPrefix put in
        // front. For example "a/b.pdf" splits into [a/b, pdf]. Anything else is passed unchanged.
        int size = acipUrls.get(brandIndex).split("\\.").length;
        String url = acipUrls.get(brandIndex);
        String fileFormat = acipUrls.get(brandIndex).split("\\.")[size-1];
        if (fileFormat.equals("pdf")){
            url = pdfViewerPrefix + acipUrls.get(brandIndex);
        } else {
            url = acipUrls.get(brandIndex);
        }

        intent.putExtra("WEBVIEW_URL",url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Follows the same pdf rule as openAcipPage, using the cdcUrls entry at brandIndex.
     */
    public void openCdcPage(String title){
        Intent intent = new Intent(activity, CustomChromeTabsAndroid.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEBVIEW_TITLE",title);
        int size = cdcUrls.get(brandIndex).split("\\.").length;
        String fileFormat = cdcUrls.get(brandIndex).split("\\.")[size-1];
        String url = cdcUrls.get(brandIndex);
        if (fileFormat.equals("pdf")){
            url = pdfViewerPrefix+cdcUrls.get(brandIndex);
        } else {
            url = cdcUrls.get(brandIndex);
        }
        intent.putExtra("WEBVIEW_URL",url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Follows the same pdf rule as openAcipPage, using the fdaUrls entry at brandIndex.
     */
    public void openFdaPage(String title){
        Intent intent = new Intent(activity, CustomChromeTabsAndroid.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEBVIEW_TITLE",title);
        int size = fdaUrls.get(brandIndex).split("\\.").length;
        String fileFormat = fdaUrls.get(brandIndex).split("\\.")[size-1];
        String url = fdaUrls.get(brandIndex);
        if (fileFormat.equals("pdf")){
            url = pdfViewerPrefix+fdaUrls.get(brandIndex);
        } else {
            url = fdaUrls.get(brandIndex);
        }
        intent.putExtra("WEBVIEW_URL",url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Called once from onCreate after the layout is set, since every lookup here needs the
     * inflated views.
     */
    public void initViews(){

        // Must come before initMenu, which passes activity to the bottom menu.
        activity = this;
        initMenu();

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);
        nameView = (TextView)findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);
        nameView.setText(getIntent().getStringExtra("headingTitle"));
        descView = (TextView)findViewById(R.id.desc);
        descView.setTypeface(regularTypeface);
        videoThumb = (ImageView) findViewById(R.id.videoImage);
        videoLayout = (RelativeLayout)findViewById(R.id.video_rl);
        divider = findViewById(R.id.line);
        // showSection reads vaccineData, so this fetch has to come first.
        vaccineData = FrontEngine.getInstance().getSelectedDetail();

        // Runs before brandsLayout and scrollView are looked up, so showSection cannot use those
        // two fields.
        showSection();
        brandsLayout = (LinearLayout) findViewById(R.id.ll_brands_dynamic);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        // Needs scrollView from the line above.
        setupScrollListener();
    }


    public void showChooser(final String name){

        // Dialog choice 0 opens the ACIP page, 1 the CDC page and 2 the FDA page. Any other
        // index does nothing. The dialog shows the links of the brand named.
        for (int j = 0; j < brands.size(); j++)
            if (brands.get(j).getName().equals(name)) selectedBrandIndex = j;
        // If no product name matches, selectedBrandIndex keeps whatever value loadBrands or an
        // earlier tap left.
        BrandInformationDialog dialog = new BrandInformationDialog(this,name,brands,selectedBrandIndex,new BrandInformationDialog.SelectionListener() {
            @Override
            public void onSelect(Object data,int index) {
                if (index == 0){
                    openAcipPage(name);
                }
                else if (index == 1){
                    openCdcPage(name);
                }
                else if (index == 2){
                    openFdaPage(name);
                }
            }
        });
        dialog.show();
    }
    public void setupScrollListener(){

        // Any scroll of the content closes an open bottom menu.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                hideMenu();
            }
        });
    }

    /**
     * Fills descView from the vaccine data field that matches the "headingTitle" extra. A title
     * that matches no case leaves the view as the layout set it.
     */
    public void showSection(){

        switch ( getIntent().getStringExtra("headingTitle")) {

            case "Overview":

                // An empty overview text skips everything else in this case, including the brand
                // links and the video.
                if (vaccineData.getDetail().equals("") || vaccineData.getDetail() == null)
                    break;
                divider.setVisibility(View.GONE);
                loadBrands();
                if (linkedBrands == null || linkedBrands.size() <= 0){
                    descView.setText(vaccineData.getDetail());
                }else {
                    // LinkMovementMethod is what sends taps to the ClickableSpans, and without it
                    // the links would not respond.
                    descView.setMovementMethod(LinkMovementMethod.getInstance());
                    descView.setText(linkifyTerms(vaccineData.getDetail(), linkedBrands));
                }

                // An empty video URL leaves the video container as the layout defines it.
                if (vaccineData.getVideoUrl().equals("") || vaccineData.getVideoUrl() == null)
                    break;
                videoUrl = vaccineData.getVideoUrl();
                loadVideo(videoUrl);
                break;


            case "Who Should Get It":

                if (!vaccineData.getWhoShouldGet().equals("") && vaccineData.getWhoShouldGet() != null)
                    descView.setText(vaccineData.getWhoShouldGet());
                break;


            case "Safety":

                if (!vaccineData.getSafety().equals("") && vaccineData.getSafety() != null)
                    descView.setText(vaccineData.getSafety());
                break;


            case "Recommended Schedule":

                if (!vaccineData.getRecommendation().equals("") && vaccineData.getRecommendation() != null)
                    descView.setText(vaccineData.getRecommendation());
                break;


            case "Brand Information":

                loadBrands();
                if (linkedBrands == null || linkedBrands.size()<=0){
                    descView.setText(vaccineData.getBrandName());
                }
                else {
                    descView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Each comma becomes a blank line so each brand sits in its own paragraph. For
                    // example "A,B" becomes "A\n\nB". The replaced text goes to linkifyBrands, so
                    // span offsets match what is shown.
                    descView.setText(linkifyBrands(vaccineData.getBrandName().replace(",","\n\n"), linkedBrands));
                }


                break;

            default:
        }

    }


    /**
     * Rebuilds the brand lists from scratch on each call. linkedBrands, acipUrls, cdcUrls and
     * fdaUrls stay parallel, one entry per match.
     */
    public void loadBrands(){

        linkedBrands = new ArrayList<>();
        brandNames = new ArrayList<>();
        acipUrls = new ArrayList<>();
        cdcUrls = new ArrayList<>();
        fdaUrls = new ArrayList<>();

        // Each comma-separated part is trimmed and compared exactly with every product name, so a
        // part matching two products adds two entries.
        String[] brandParts = vaccineData.getBrandName().split(",");
        brandNames.addAll(Arrays.asList(brandParts));

        try {
            String name;
            brands = FrontEngine.getInstance().getBrands().getProducts();
            int len = brands.size();
            for (int i = 0; i < brandParts.length; i++) {
                for (int j = 0; j < len; j++) {
                    name = brandParts[i].trim();
                    if (brands.get(j).getName().equals(name)) {
                        linkedBrands.add(name);
                        acipUrls.add(brands.get(j).getAcipUrl());
                        cdcUrls.add(brands.get(j).getCdcUrl());
                        fdaUrls.add(brands.get(j).getFdaUrl());
                        // Ends up as the product index of the last match. For example parts "A, B"
                        // with products [B, A] give linkedBrands [A, B] and selectedBrandIndex 0.
                        selectedBrandIndex = j;
                    }
                }
            }
        }catch (Exception ex){
        }
    }


    /**
     * Wires the menu toggle, the title from the "vdName" extra and the back button. mainLayout is
     * looked up later in initViews, but it is only used once the toggle is tapped.
     */
    public void initMenu(){

        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!bottomMenu.isOpen()) {
                    // mainLayout is made visible while the menu is open, and a tap on it closes
                    // the menu through onClick.
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();
                    menuOpen = true;
                } else {
                    hideMenu();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("vdName"));

        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }


    /**
     * Does nothing when the menu is already closed. Otherwise it hides mainLayout again along with
     * the menu.
     */
    public void hideMenu(){

        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
        }
    }


    @Override
    public void onBackPressed() {

        if (bottomMenu.isOpen()) {
            hideMenu();
            return;
        }

        if (videoFragment != null && FrontEngine.isFullScreen) {
            videoFragment.exitFullscreen();
        }else
            super.onBackPressed();

        // Runs after either of the two branches above, but not after the menu case, which returns
        // early.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backLay:
                onBackPressed();
                break;

            case R.id.mainLayout:
                hideMenu();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_diseases_detail);
        initViews();
    }


    @Override
    public void onResume() {

        super.onResume();

        // Closes the menu each time the screen comes back, for example after returning from a
        // browser page.
        bottomMenu.close();
    }
}
