/*
 * Tests a vaccine's pages: the list of section headings, each section's text, and the brand names
 * in that text. Those names are links that open a dialog of brand pages. Each page opens
 * CustomChromeTabsAndroid with its URL in the WEBVIEW_URL extra, and a PDF page arrives behind the
 * PDF_VIEWER prefix. VaccineActivity shows the same sections as an accordion; it is launched
 * directly after FrontEngine's selected detail is set, either from the downloaded vaccines or from
 * a hand-built VaccineDetail. Headings whose section is empty are left out of the list and hidden
 * in the accordion.
 */
package com.app.readyvax;

import static com.app.readyvax.VaccineDiseaseTest.openTopic;
import static com.app.readyvax.VaccineDiseaseTest.rows;
import static com.app.readyvax.VaccineDiseaseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.model.BrandInfo;
import com.app.readyvax.model.VaccineDetail;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A vaccine's sections (list, section text, brand dialog, brand pages); the accordion detail. */
public class VaccineSectionsTest extends AppTest {

    /**
     * A brand page that is a PDF reaches the page screen with this prefix in front, as the Fluzone
     * FDA page shows.
     */
    static final String PDF_VIEWER = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    /** Opens a vaccine's sections from the Vaccines tab, as the role at that index sees them. */
    static Activity sections(int role, String vaccine) throws Exception {
        // Goes through openTopic, so every call relaunches from Splash with that role stored.
        VaccineDiseaseActivity topic = openTopic(role);
        tap(topic.listView, vaccine);
        return follow(topic);
    }

    static Activity section(Activity sections, String heading) throws Exception {
        // The heading is a row of the sections list, and the section screen is the next activity
        // started.
        tap((ListView) sections.findViewById(R.id.listview), heading);
        return follow(sections);
    }

    /** Taps the link that a text shows over that word. */
    static void tapLink(TextView text, String word) {
        // Uses the first place the word appears and the first ClickableSpan over it; a word that
        // is not shown leaves no span and fails here.
        int at = text.getText().toString().indexOf(word);
        ((Spanned) text.getText()).getSpans(at, at + word.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Taps a link of the brand dialog showing and returns the URL of the page it opens. */
    static String openPage(Activity screen, int link) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works on whichever dialog was shown last, so a brand link must be tapped right before
        // each call.
        dialog.findViewById(link).performClick();
        // getNextStartedActivity removes the intent it returns, so each page tap is read exactly
        // once.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomChromeTabsAndroid.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("WEBVIEW_URL");
    }

    /**
     * The brand dialog puts its title in tv_title when opened from a section screen and in
     * title_text when opened from the accordion.
     */
    static String dialogTitle(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void overviewLinksEachBrandToItsOwnPages() throws Exception {
        Activity sections = sections(0, "Influenza (Flu) Vaccine");
        assertEquals(Arrays.asList("Overview", "Safety", "Who Should Get It", "Recommended Schedule", "Brand Information"),
                rows((ListView) sections.findViewById(R.id.listview)));
        Activity overview = section(sections, "Overview");
        TextView desc = overview.findViewById(R.id.desc);
        assertTrue(desc.getText().toString().startsWith("The flu vaccine protects"));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.video_rl).getVisibility());

        // Each openPage is preceded by a fresh link tap, because it reads the latest dialog.
        tapLink(desc, "Flucelvax");
        assertEquals("Flucelvax", dialogTitle(R.id.tv_title));
        assertEquals("https://example.org/brands/flucelvax/cdc", openPage(overview, R.id.cdctxt));
        tapLink(desc, "Flucelvax");
        assertEquals("https://example.org/brands/flucelvax/fda", openPage(overview, R.id.fdatxt));
        tapLink(desc, "Fluzone");
        assertEquals("Fluzone", dialogTitle(R.id.tv_title));
        // Fluzone's FDA page is a PDF, so its URL carries the viewer prefix, while Flucelvax's
        // does not.
        assertEquals(PDF_VIEWER + "https://example.org/brands/fluzone/label.pdf", openPage(overview, R.id.fdatxt));
    }

    @Test
    public void brandSectionOpensTheTappedBrandOrSaysItHasNoLinks() throws Exception {
        Activity brands = section(sections(0, "Hepatitis B Vaccine"), "Brand Information");
        TextView desc = brands.findViewById(R.id.desc);

        // Heplisav-B has no brand pages, so a message dialog appears instead of the brand dialog.
        tapLink(desc, "Heplisav-B");
        assertEquals("No external link is available for this item.", dialogMessage());
        tapLink(desc, "Engerix-B");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.aciptxt).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cdctxt).getVisibility());
        assertEquals("https://example.org/brands/engerix-b/fda", openPage(brands, R.id.fdatxt));
    }

    @Test
    public void emptySectionsAreLeftOut() throws Exception {
        Activity sections = sections(0, "Hepatitis B Vaccine");
        // Safety is missing from Hepatitis B's headings because its section is empty.
        assertEquals(Arrays.asList("Overview", "Who Should Get It", "Recommended Schedule", "Brand Information"),
                rows((ListView) sections.findViewById(R.id.listview)));
        assertEquals(Arrays.asList("Two, three or four doses depending on the brand and age."),
                texts(section(sections, "Recommended Schedule").findViewById(R.id.desc)));

        // No detail is set here, so the accordion shows the Hepatitis B detail that is still
        // selected from the section opened above; header2 and the video are hidden for it.
        Intent intent = new Intent(app(), VaccineActivity.class).putExtra("Activity_Type", "vaccine").putExtra("Root", "Menu");
        VaccineActivity accordion = launch(VaccineActivity.class, intent);
        assertEquals(View.GONE, accordion.findViewById(R.id.header2).getVisibility());
        assertEquals(View.GONE, accordion.findViewById(R.id.video_rl).getVisibility());
        assertEquals(View.VISIBLE, accordion.findViewById(R.id.header3).getVisibility());
    }

    @Test
    public void accordionOpensEachSectionAndItsBrandPages() throws Exception {
        // The launch fills FrontEngine's vaccines, and the first one must be a vaccine whose
        // brands include Flucelvax and Fluzone.
        follow(launch(Splash.class));
        FrontEngine.getInstance().setSelectedDetail(FrontEngine.getInstance().getVaccines().getQuestions().get(0));
        Intent intent = new Intent(app(), VaccineActivity.class).putExtra("Activity_Type", "vaccine").putExtra("Root", "Menu");
        VaccineActivity accordion = launch(VaccineActivity.class, intent);
        assertTrue(belowBar(accordion, accordion.findViewById(R.id.header1)));

        // Opening header2 closes the overview, and opening header5 then closes section 2, so only
        // one section is open at a time.
        accordion.findViewById(R.id.header2).performClick();
        assertEquals(View.VISIBLE, accordion.findViewById(R.id.textView2).getVisibility());
        assertEquals(View.GONE, accordion.findViewById(R.id.overview_ll).getVisibility());
        accordion.findViewById(R.id.header5).performClick();
        assertEquals(View.GONE, accordion.findViewById(R.id.textView2).getVisibility());
        LinearLayout brands = accordion.findViewById(R.id.ll5);
        assertEquals(View.VISIBLE, brands.getVisibility());
        // Child 1 of the brands layout is expected to be Flucelvax.
        brands.getChildAt(1).performClick();
        assertEquals("Flucelvax", dialogTitle(R.id.title_text));
        assertEquals("https://example.org/brands/flucelvax/fda", openPage(accordion, R.id.fdatxt));

        // Reopening header1 shows textView1 again so that its Fluzone link can be tapped.
        accordion.findViewById(R.id.header1).performClick();
        tapLink(accordion.findViewById(R.id.textView1), "Fluzone");
        assertEquals("Fluzone", dialogTitle(R.id.title_text));
        assertEquals("https://example.org/brands/fluzone/cdc", openPage(accordion, R.id.cdctxt));
    }

    @Test
    public void accordionLinksBrandNamesAsWrittenAndEachBrandKeepsItsPages() throws Exception {
        follow(launch(Splash.class));
        // brand_name holds a comma-separated list; the first name, with its parentheses and slash,
        // must still be linked where the detail text shows it.
        FrontEngine.getInstance().setSelectedDetail(new VaccineDetail(new JSONObject("{\"name\":\"DTaP Vaccine\","
                + "\"detail\":\"Pentacel (DTaP-IPV/Hib) or Fluzone.\",\"brand_name\":\"Pentacel (DTaP-IPV/Hib), Fluzone\"}")));
        Intent intent = new Intent(app(), VaccineActivity.class).putExtra("Activity_Type", "vaccine").putExtra("Root", "Menu");
        VaccineActivity accordion = launch(VaccineActivity.class, intent);

        tapLink(accordion.findViewById(R.id.textView1), "Pentacel (DTaP-IPV/Hib)");
        assertEquals("Pentacel (DTaP-IPV/Hib)", dialogTitle(R.id.title_text));
        ((LinearLayout) accordion.findViewById(R.id.ll5)).getChildAt(1).performClick();
        // Tapping the second brand row after the first dialog shows that each row keeps its own
        // brand and pages.
        assertEquals("Fluzone", dialogTitle(R.id.title_text));
        assertEquals(PDF_VIEWER + "https://example.org/brands/fluzone/label.pdf", openPage(accordion, R.id.fdatxt));
    }

    @Test
    public void sectionsLinkBrandNamesAsWritten() throws Exception {
        follow(launch(Splash.class));
        // Adds a brand whose name contains square brackets, which must be linked as written and
        // not read as a pattern.
        FrontEngine.getInstance().getBrands().getProducts().add(
                new BrandInfo(new JSONObject("{\"name\":\"Fluad [aQIV]\",\"cdc_url\":\"https://example.org/brands/fluad/cdc\"}")));
        FrontEngine.getInstance().setSelectedDetail(new VaccineDetail(new JSONObject(
                "{\"detail\":\"Adults 65 and older may get Fluad [aQIV].\",\"brand_name\":\"Fluad [aQIV]\"}")));
        // Both headings show the detail text with its brand links, so the brackets are checked on
        // each screen.
        for (String heading : new String[] {"Overview", "Brand Information"}) {
            Activity section = launch(VaccineDiseasesDetailActivity.class,
                    new Intent(app(), VaccineDiseasesDetailActivity.class).putExtra("headingTitle", heading));
            tapLink(section.findViewById(R.id.desc), "Fluad [aQIV]");
            assertEquals("https://example.org/brands/fluad/cdc", openPage(section, R.id.cdctxt));
        }
    }
}
