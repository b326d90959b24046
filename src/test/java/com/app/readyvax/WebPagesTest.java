/*
 * Checks the screens that show outside content. The video fragment inside a section plays in place
 * and opens its watch page in a custom tab. WebViewActivity loads the URL and title from its
 * intent, and YouTubeActivity cues a fixed video. VideoFragment keeps the video id in a static
 * field and FrontEngine keeps fullscreen in a static flag, so the tests read those after the
 * screen has set them.
 */
package com.app.readyvax;

import static com.app.readyvax.VaccineSectionsTest.section;
import static com.app.readyvax.VaccineSectionsTest.sections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** The custom tab, the web view and the video player. */
public class WebPagesTest extends AppTest {

    /**
     * The fragment is found by the id of the area it was added to; a screen that is not an
     * AppCompatActivity fails the cast.
     */
    static VideoFragment video(Activity screen, int area) {
        return (VideoFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(area);
    }

    @Test
    public void videoAreaPlaysAndOpensItsPageInACustomTab() throws Exception {
        Activity overview = section(sections(0, "MMR Vaccine"), "Overview");
        // Once the player exists, the videoImage view is expected to be GONE.
        VideoFragment video = video(overview, R.id.video_rl);
        assertNotNull(video.player);
        assertEquals("MmRvAx2Dose", VideoFragment.videoId);
        assertEquals(View.GONE, overview.findViewById(R.id.videoImage).getVisibility());

        overview.findViewById(R.id.video_rl).performClick();
        // The tap first opens a screen that fires a VIEW intent for the watch page with a
        // custom-tab session extra and then finishes itself.
        Activity tab = follow(overview);
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=MmRvAx2Dose"), page.getData());
        assertTrue(page.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertTrue(tab.isFinishing());
    }

    @Test
    public void webViewLoadsItsUrlUnderItsTitle() {
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("WEBVIEW_TITLE", "CDC").putExtra("WEBVIEW_URL", "https://example.org/brands/boostrix/cdc");
        WebViewActivity web = launch(WebViewActivity.class, intent);

        assertEquals("CDC", ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("https://example.org/brands/boostrix/cdc", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(belowBar(web, (View) web.findViewById(R.id.webView).getParent()));
        web.findViewById(R.id.actionbar_icon).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void youTubeScreenCuesItsVideoAndItsBackIconGoesBack() throws Exception {
        YouTubeActivity screen = launch(YouTubeActivity.class);
        // YouTubeActivity is launched without extras and still cues its own fixed video id.
        assertNotNull(video(screen, R.id.imview).player);
        assertTrue(belowBar(screen, screen.findViewById(R.id.imview)));
        assertEquals("fhWaJi1Hsfo", VideoFragment.videoId);
        assertEquals(View.GONE, screen.findViewById(R.id.videoImage).getVisibility());

        // The first back tap removes the video fragment, and only the second finishes the screen.
        screen.findViewById(R.id.actionbar_icon).performClick();
        waitFor(() -> video(screen, R.id.imview) == null);
        screen.findViewById(R.id.actionbar_icon).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesFullscreenVideoBeforeTheScreen() throws Exception {
        Activity overview = section(sections(0, "Influenza (Flu) Vaccine"), "Overview");
        // Going fullscreen through the player sets FrontEngine.isFullScreen, which the back press
        // reads.
        video(overview, R.id.video_rl).player.setFullscreen(true);
        assertTrue(FrontEngine.isFullScreen);

        // The first back press only leaves fullscreen and keeps the screen; the second finishes
        // it.
        overview.onBackPressed();
        assertFalse(FrontEngine.isFullScreen);
        assertFalse(overview.isFinishing());
        overview.onBackPressed();
        assertTrue(overview.isFinishing());
    }
}
