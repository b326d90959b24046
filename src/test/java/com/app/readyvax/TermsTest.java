/*
 * Covers the terms screen that a fresh install reaches from Splash: its title, the Privacy Policy
 * link in the loaded text, decline, which shows a dialog and stays, and accept, which stores
 * IS_ACCEPT_TERMS, opens the menu and finishes. The offline test shows that terms are read from
 * the cached file when one exists. When that file is gone, a toast replaces them and the accept
 * button is hidden. termsShown waits until the progress bar is GONE because the terms load
 * asynchronously.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The terms, shown with their link, accepted or declined. */
public class TermsTest extends AppTest {

    /**
     * Returns the view only after loading ends, so callers never read a half-filled text.
     */
    static TextView termsShown(Activity terms) throws Exception {
        TextView text = terms.findViewById(R.id.terms_txt1);
        waitFor(() -> terms.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return text;
    }

    @Test
    public void termsShowTheirLinkDeclineStaysAndAcceptOpensTheMenu() throws Exception {
        Activity terms = follow(launch(Splash.class));
        TextView text = termsShown(terms);

        assertEquals("Terms of Use", ((TextView) terms.findViewById(R.id.name)).getText().toString());
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // The first URLSpan is expected to be the privacy link, with "Privacy Policy" as its
        // visible text.
        assertEquals("https://example.org/privacy", links[0].getURL());
        assertEquals("Privacy Policy", text.getText().subSequence(((Spanned) text.getText()).getSpanStart(links[0]),
                ((Spanned) text.getText()).getSpanEnd(links[0])).toString());

        terms.findViewById(R.id.terms_decline).performClick();
        assertEquals(terms.getString(R.string.decline_sorry_msg), dialogMessage());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(app().getSharedPreferences("OAUTH_PREF", 0).getBoolean("IS_ACCEPT_TERMS", false));

        terms.findViewById(R.id.terms_accept).performClick();
        assertTrue(app().getSharedPreferences("OAUTH_PREF", 0).getBoolean("IS_ACCEPT_TERMS", false));
        assertEquals(MenuActivity.class, follow(terms).getClass());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void offlineTermsComeFromTheCacheOrAreReportedMissing() throws Exception {
        // The later offline read still finds Privacy Policy, so the file left by the first load
        // must survive the garbled second load.
        termsShown(launch(TermsActivity.class));
        server.garbled.put("GET page/terms", 200);
        termsShown(launch(TermsActivity.class));
        goOffline();
        FrontEngine.getInstance().termsUrl = FrontEngine.baseApiUrl + "page/terms";

        TextView cached = termsShown(launch(TermsActivity.class));
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertTrue(cached.getText().toString().contains("Privacy Policy"));

        // Without the cache file, the offline load has nothing to show, which gives the toast and
        // the hidden accept button.
        FrontEngine.getInstance().termsFile.delete();
        Activity terms = launch(TermsActivity.class);
        termsShown(terms);
        assertEquals("Internet is not responding.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, terms.findViewById(R.id.terms_accept).getVisibility());
    }
}
