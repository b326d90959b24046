/*
 * Shows one vaccine's detail screen, built from the detail selected in FrontEngine: a custom
 * action bar, an optional video preview and five collapsible sections (overview, safety, who
 * should get it, schedule, brands). onCreate reads that detail and the "Activity_Type" and "Root"
 * extras, fills the views, builds per-brand URL lists and turns brand names inside the overview
 * into links. A brand name tapped in the brands list or in the overview calls showInfoDialog with
 * the brand's position, and that position indexes the URL lists onCreate filled. onClick is shared
 * by the section headers, which behave as an accordion, and by the action bar buttons, which go
 * through onBackPressed, where "Root" picks the exit animation.
 */
package com.app.readyvax;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.BrandInfo;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VaccineActivity extends BaseActionBarFragmentActivity implements
		OnClickListener {
	TextView overviewHeader, safetyHeader, whoHeader, scheduleHeader,
			brandsHeader, overviewText, safetyText, whoText, scheduleText,
			actionbarTitle, viewVaccine;
	String overview, safety, whoShouldGet, schedule, brands, title, activityType,
			root;
	LinearLayout overviewLayout, brandsLayout;
	/**
	 * Parallel lists indexed by brand position: brandNames holds the names split from the brand
	 * string, and each URL list holds one entry per brand, "" when no product record matched.
	 */
	ArrayList<String> acipUrls, cdcUrls, fdaUrls, brandNames;
	public View blackView;
	RelativeLayout videoLayout, toolbarLayout;
	ImageView videoImage, actionbarIcon, actionbarUserImage;
	/**
	 * Stays null unless the detail has a video URL; onBackPressed checks it before asking the
	 * fragment to leave fullscreen.
	 */
	public VideoFragment videoFragment;
	VaccineDetail vaccineData = null;

	/**
	 * Put in front of any link whose last dot-separated part is "pdf", so documents open inside an
	 * embedded viewer page instead of as a raw file.
	 */
	String pdfViewerPrefix = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine);

		// A detail must already be selected in FrontEngine, because its fields are read straight
		// away.
		vaccineData = FrontEngine.getInstance().getSelectedDetail();
		title = vaccineData.getName();

		// "Activity_Type" decides whether the view-vaccine button shows, and "Root" picks the
		// action bar button and the back animation; equals is called on both, so both extras must
		// be present.
		activityType = getIntent().getExtras().getString("Activity_Type");
		root = getIntent().getExtras().getString("Root");

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		getSupportActionBar().setCustomView(v);

		// The custom view is hosted by the support Toolbar, so its parent is cast to set the
		// colour and to zero the content insets, which lets the custom view span the full width.
		Toolbar parent = (Toolbar) v.getParent();

		parent.setBackgroundColor(getResources().getColor(
				R.color.color_primary));
		parent.setContentInsetsAbsolute(0, 0);

		toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_rl);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarIcon = (ImageView) findViewById(R.id.actionbar_icon);
		actionbarUserImage = (ImageView) findViewById(R.id.actionbar_user_image);
		actionbarTitle.setTypeface(regularTypeface);
		actionbarTitle.setText(title);
		actionbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		actionbarTitle.setTextColor(getResources().getColor(R.color.color_white));

		// Root "Activity" shows a close icon on the right-hand image, and any other value shows
		// the arrow icon; both buttons reach onBackPressed through onClick.
		if (root.equals("Activity")) {
			actionbarUserImage.setVisibility(View.VISIBLE);
			actionbarUserImage.setImageResource(R.mipmap.icon_close);
			actionbarUserImage.setOnClickListener(this);
			actionbarIcon.setVisibility(View.GONE);
		} else {
			actionbarIcon.setVisibility(View.VISIBLE);
			actionbarIcon.setImageResource(R.mipmap.icon_right_arrow);
			actionbarIcon.setOnClickListener(this);
			actionbarUserImage.setVisibility(View.GONE);
		}

		LinearLayout popup = (LinearLayout)findViewById(R.id.ll_brands_dynamic);
		popup.setVisibility(View.GONE);

		blackView = (View) findViewById(R.id.blackview);

		overviewLayout = (LinearLayout) findViewById(R.id.overview_ll);
		videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
		viewVaccine = (TextView) findViewById(R.id.view_vaccine);
		overviewHeader = (TextView) findViewById(R.id.header1);
		safetyHeader = (TextView) findViewById(R.id.header2);
		whoHeader = (TextView) findViewById(R.id.header3);
		scheduleHeader = (TextView) findViewById(R.id.header4);
		brandsHeader = (TextView) findViewById(R.id.header5);
		overviewText = (TextView) findViewById(R.id.textView1);
		safetyText = (TextView) findViewById(R.id.textView2);
		whoText = (TextView) findViewById(R.id.textView3);
		scheduleText = (TextView) findViewById(R.id.textView4);
		overviewHeader.setTypeface(boldTypeface);
		safetyHeader.setTypeface(boldTypeface);
		whoHeader.setTypeface(boldTypeface);
		scheduleHeader.setTypeface(boldTypeface);
		brandsHeader.setTypeface(boldTypeface);
		overviewText.setTypeface(regularTypeface);
		safetyText.setTypeface(regularTypeface);
		whoText.setTypeface(regularTypeface);
		scheduleText.setTypeface(regularTypeface);
		videoImage = (ImageView) findViewById(R.id.videoImage);

		overview = vaccineData.getDetail();
		safety = vaccineData.getSafety();
		whoShouldGet = vaccineData.getWhoShouldGet();
		schedule = vaccineData.getRecommendation();
		brands = vaccineData.getBrandName();
		final String vaccineTypeName = vaccineData.getVaccineTypeName();
		System.out.println("Vaccine type name: " + vaccineTypeName);

		// Only the "diseases" type shows the view-vaccine button.
		if (activityType.equals("diseases"))
			viewVaccine.setVisibility(View.VISIBLE);
		else
			viewVaccine.setVisibility(View.GONE);

		viewVaccine.setTypeface(regularTypeface);
		// The rounded primary/white background comes from the base class's shared helper.
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		GradientDrawable imageDrawable = sharedState.createRoundedDrawable(getResources()
				.getColor(R.color.color_primary), getResources().getColor(
				R.color.color_white), viewVaccine, false, 15);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			viewVaccine.setBackground(imageDrawable);
		} else {
			viewVaccine.setBackgroundDrawable(imageDrawable);
		}

		final String videoUrl = vaccineData.getVideoUrl();

		// Fallback thumbnail, kept when no video id can be pulled out of the URL.
		String imageUrl = "http://img.youtube.com/vi/jrkgB1Wxplo/maxresdefault.jpg";

		if (!videoUrl.equals("")) {
			videoLayout.setVisibility(View.VISIBLE);
			// The lookbehind takes the text after "watch?v=", "/videos/", "/youtu.be/" or "embed/"
			// up to the next '#', '&' or '?'. For example, ".../watch?v=abc123&t=5" yields
			// "abc123", which becomes both the thumbnail id and the fragment's "url" argument.
			String pattern = "(?<=watch\\?v=|/videos/|/youtu.be/|embed\\/)[^#\\&\\?]*";
			Pattern compiledPattern = Pattern.compile(pattern);
			Matcher matcher = compiledPattern.matcher(videoUrl);
			// Stays null when nothing matches, so the fragment then gets a null "url" argument
			// while the fallback thumbnail is shown.
			String url = null;
			if (matcher.find()) {
				imageUrl = "http://img.youtube.com/vi/" + matcher.group()
						+ "/hqdefault.jpg";
				url = matcher.group();
			}

			Picasso.with(this).load(imageUrl).into(videoImage);

			videoLayout.setVisibility(View.VISIBLE);
			videoFragment = new VideoFragment();
			// Puts the thumbnail view on the FrontEngine singleton, where code outside this class
			// can reach it.
			FrontEngine.getInstance().videoPlaceholder = videoImage;
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			videoFragment.setArguments(bundle);
			// The fragment replaces whatever the video container holds.
			getSupportFragmentManager().beginTransaction().replace(R.id.video_rl, videoFragment).commit();

		} else {
			videoLayout.setVisibility(View.GONE);
		}

		// The overview header stays when there is either overview text or a video.
		if (overview.equals("") & videoUrl.equals(""))
			overviewHeader.setVisibility(View.GONE);

		if (safety.equals(""))
			safetyHeader.setVisibility(View.GONE);

		if (whoShouldGet.equals(""))
			whoHeader.setVisibility(View.GONE);

		if (schedule.equals(""))
			scheduleHeader.setVisibility(View.GONE);

		if (brands.equals(""))
			brandsHeader.setVisibility(View.GONE);

		// A tap on the video area opens the full video URL, not the extracted id, in
		// CustomChromeTabsAndroid.
		videoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VaccineActivity.this,
						CustomChromeTabsAndroid.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("WEBVIEW_TITLE", "Youtube");
				intent.putExtra("WEBVIEW_URL", videoUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

		brandNames = new ArrayList<String>();
		acipUrls = new ArrayList<String>();
		cdcUrls = new ArrayList<String>();
		fdaUrls = new ArrayList<String>();

		// Splits only on exactly ", ". "A, B" gives ["A", "B"], "A,B" stays one name, and an empty
		// string gives one "" element, so one blank entry is still built below.
		final String[] brandsArray = brands.split(", ");
		final int brandsLength = brandsArray.length;

		brandNames.addAll(Arrays.asList(brandsArray));
		brandsLayout = (LinearLayout)findViewById(R.id.ll5);

		// Product records are matched to brand names by exact, case-sensitive equality.
		final ArrayList<BrandInfo> brandInfo = FrontEngine.getInstance().getBrands().getProducts();
		int infoLength = brandInfo.size();

		// Each brand name has one entry in each of the three URL lists, in brand order, taken from
		// its matching BrandInfo ("" when none matches), so the dialog can read them by brand
		// position.
		for (int a = 0; a < brandsArray.length; a++) {
			acipUrls.add("");
			cdcUrls.add("");
			fdaUrls.add("");
			// Scans every record without stopping, so when several records share a name, the last
			// one's URLs win.
			for (int b = 0; b < infoLength; b++) {
				if (brandInfo.get(b).getName().equals(brandsArray[a])) {
					acipUrls.set(a, brandInfo.get(b).getAcipUrl());
					cdcUrls.set(a, brandInfo.get(b).getCdcUrl());
					fdaUrls.set(a, brandInfo.get(b).getFdaUrl());
				}
			}
		}

		ArrayList<TextView> brandsTextView = new ArrayList<>();
		for (int i = 0; i < brandsLength; i++) {
			TextView tempView = new TextView(this);
			tempView.setText(brandsArray[i]);
			tempView.setTextColor(getResources().getColor(R.color.color_primary));
			tempView.setPadding(0, 10, 0, 10);
			tempView.setPaintFlags(tempView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tempView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
			tempView.setTypeface(regularTypeface);
			// Copies the loop index into a final local so the listener passes this brand's
			// position, which indexes the URL lists.
			final int finali = i;
			tempView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfoDialog(brandNames.get(finali), finali);
				}
			});
			brandsLayout.addView(tempView);
			brandsTextView.add(tempView);
		}

		// Links are added only when brands exist. LinkMovementMethod is needed for the
		// ClickableSpans to receive taps.
		if (!brands.equals("")) {
			overviewText.setText(linkify(overview, brandNames));
			overviewText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			overviewText.setText(overview);
		}
		overviewText.setTypeface(regularTypeface);
		safetyText.setText(safety);
		safetyText.setTypeface(regularTypeface);
		whoText.setText(whoShouldGet);
		whoText.setTypeface(regularTypeface);
		scheduleText.setText(schedule);
		scheduleText.setTypeface(regularTypeface);

		// All five headers share this activity's onClick.
		overviewHeader.setOnClickListener(this);
		safetyHeader.setOnClickListener(this);
		whoHeader.setOnClickListener(this);
		scheduleHeader.setOnClickListener(this);
		brandsHeader.setOnClickListener(this);

	}

	/**
	 * Puts a clickable span on every occurrence of each name in text, and each span opens that
	 * name's info dialog. Each name is matched as literal text, so characters such as '(' or '+'
	 * match themselves.
	 */
	private SpannableString linkify(String text, ArrayList<String> matchText) {

		final ArrayList<String> list = matchText;

		// Create a SpannableString from the text
		SpannableString spanString = new SpannableString(text);

		for (int a = 0; a < list.size(); a++) {
			// With names ["X"] and text "X and X", two spans are set, at 0–1 and 6–7. If one name
			// contains another, both get spans over the shared text.
			Pattern pattern = Pattern.compile(Pattern.quote(list.get(a)));

			// Match the pattern against the text
			Matcher matcher = pattern.matcher(text);
			// Iterate through every instance of the pattern in the text
			while (matcher.find()) {
				// Copies the index so the span opens the dialog for the name it matched.
				final int finalA = a;
				ClickableSpan span = new ClickableSpan() {
					public void onClick(View tv) {
						showInfoDialog(list.get(finalA), finalA);
					}

					// Keeps the default link drawing, such as the underline, and changes only the
					// colour to primary.
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(getResources().getColor(
								R.color.color_primary));

					}
				};
				// With EXCLUSIVE_EXCLUSIVE, text typed at either edge is not added to the span.
				spanString.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spanString;
	}

	/**
	 * Opens a full-screen dialog for one brand with ACIP, CDC and FDA links; index must be a valid
	 * position in the three URL lists built in onCreate.
	 */
	public void showInfoDialog(final String title, final int index) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do not close the dialog; only the close button dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.vaccine_dialog);

        TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
        TextView closeText = (TextView) dialog.findViewById(R.id.close_txt);

		TextView acipText = (TextView)dialog.findViewById(R.id.aciptxt);
		TextView cdcText = (TextView)dialog.findViewById(R.id.cdctxt);
		TextView fdaText = (TextView)dialog.findViewById(R.id.fdatxt);

        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);

		acipText.setPaintFlags(acipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		cdcText.setPaintFlags(cdcText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		fdaText.setPaintFlags(fdaText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // An empty brand name hides the title row.
        if (title.equals(""))
            titleText.setVisibility(View.GONE);

		titleText.setText(title);
		dialog.show();

		acipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VaccineActivity.this, CustomChromeTabsAndroid.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("WEBVIEW_TITLE", title);

				// The extension is the text after the last dot. "x.org/a.pdf" gives "pdf" and gets
				// the viewer prefix, while "x.org/a.pdf?v=1" gives "pdf?v=1" and is passed through
				// unchanged.
				String url = acipUrls.get(index);
				String[] temp;
				temp = url.split("\\.");
				String extension = temp[temp.length - 1];

				if (extension.equals("pdf"))
					i.putExtra("WEBVIEW_URL", pdfViewerPrefix + acipUrls.get(index));
				else
					i.putExtra("WEBVIEW_URL", acipUrls.get(index));

				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		cdcText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VaccineActivity.this, CustomChromeTabsAndroid.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("WEBVIEW_TITLE", title);

				// The same extension rule, applied to the CDC link.
				String url = cdcUrls.get(index);
				String[] temp;
				temp = url.split("\\.");
				String extension = temp[temp.length - 1];

				if (extension.equals("pdf"))
					i.putExtra("WEBVIEW_URL", pdfViewerPrefix + cdcUrls.get(index));
				else
					i.putExtra("WEBVIEW_URL", cdcUrls.get(index));

				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		fdaText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VaccineActivity.this, CustomChromeTabsAndroid.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("WEBVIEW_TITLE", title);

				// The same extension rule, applied to the FDA link.
				String url = fdaUrls.get(index);
				String[] temp;
				temp = url.split("\\.");
				String extension = temp[temp.length - 1];

				if (extension.equals("pdf"))
					i.putExtra("WEBVIEW_URL", pdfViewerPrefix + fdaUrls.get(index));
				else
					i.putExtra("WEBVIEW_URL", fdaUrls.get(index));

				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// The only way out of the non-cancelable dialog.
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onBackPressed() {
		// With a video fragment present and FrontEngine.isFullScreen set, back leaves fullscreen
		// instead of finishing. The transition below is overridden on both paths.
		if(videoFragment != null && FrontEngine.isFullScreen)
			videoFragment.exitFullscreen();
		else
			super.onBackPressed();

		// "Menu" as root slides the screen out sideways, and any other root slides it vertically.
		int animIn, animOut;
		if (root.equals("Menu")) {
			animIn = R.anim.slide_in_left;
			animOut = R.anim.slide_out_right;
		} else {
			animIn = R.anim.slide_in_top;
			animOut = R.anim.slide_out_bottom;
		}

		overridePendingTransition(animIn, animOut);
	}

	/**
	 * The headers form an accordion: opening a section hides the other four, and tapping an open
	 * one closes only that one.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// The overview toggles overviewLayout, which holds the text and the video, instead of
			// the text view alone.
			case R.id.header1:
				if (overviewLayout.getVisibility() == View.GONE) {
					overviewLayout.setVisibility(View.VISIBLE);
					safetyText.setVisibility(View.GONE);
					whoText.setVisibility(View.GONE);
					scheduleText.setVisibility(View.GONE);
					brandsLayout.setVisibility(View.GONE);
				} else {
					overviewLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.header2:
				if (safetyText.getVisibility() == View.GONE) {
					overviewLayout.setVisibility(View.GONE);
					safetyText.setVisibility(View.VISIBLE);
					whoText.setVisibility(View.GONE);
					scheduleText.setVisibility(View.GONE);
					brandsLayout.setVisibility(View.GONE);
				} else {
					safetyText.setVisibility(View.GONE);
				}
				break;

			case R.id.header3:
				if (whoText.getVisibility() == View.GONE) {
					overviewLayout.setVisibility(View.GONE);
					safetyText.setVisibility(View.GONE);
					whoText.setVisibility(View.VISIBLE);
					scheduleText.setVisibility(View.GONE);
					brandsLayout.setVisibility(View.GONE);
				} else {
					whoText.setVisibility(View.GONE);
				}
				break;

			case R.id.header4:
				if (scheduleText.getVisibility() == View.GONE) {
					overviewLayout.setVisibility(View.GONE);
					safetyText.setVisibility(View.GONE);
					whoText.setVisibility(View.GONE);
					scheduleText.setVisibility(View.VISIBLE);
					brandsLayout.setVisibility(View.GONE);
				} else {
					scheduleText.setVisibility(View.GONE);
				}
				break;

			case R.id.header5:

				if (brandsLayout.getVisibility() == View.GONE) {
					overviewLayout.setVisibility(View.GONE);
					safetyText.setVisibility(View.GONE);
					whoText.setVisibility(View.GONE);
					scheduleText.setVisibility(View.GONE);
					brandsLayout.setVisibility(View.VISIBLE);
				} else {
					brandsLayout.setVisibility(View.GONE);
				}
				break;

			// Both action bar buttons behave like the back key, including its fullscreen check and
			// animation.
			case R.id.actionbar_icon:
				onBackPressed();
				break;

			case R.id.actionbar_user_image:
				onBackPressed();
				break;

			default:
				break;
		}
	}
}
