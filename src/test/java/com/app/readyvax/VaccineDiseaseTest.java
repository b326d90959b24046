/*
 * Exercises the Vaccines & Diseases screen opened from the main grid: the vaccine rows a role
 * sees, the diseases tab, the search box filtering by name or keyword, and opening a vaccine's
 * sections or a disease page. The helpers read a list by building every adapter row with getView
 * and collecting its texts, and the other test classes import them. A test that rewrites a list
 * file must do so before switching tabs, because the diseases tab reads the file when it is
 * chosen.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.readyvax.util.FileStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Vaccines & Diseases tabs and their search; a disease and its vaccine. */
public class VaccineDiseaseTest extends AppTest {

    /** Launches the app with terms accepted and the role at that index, and taps the Vaccines & Diseases tile. */
    static VaccineDiseaseActivity openTopic(int role) throws Exception {
        // Accepting terms up front sends Splash straight to Main, and SELECTED_MENU_POSITION
        // chooses the role whose rows the list shows.
        app().getSharedPreferences("OAUTH_PREF", 0).edit().putBoolean("IS_ACCEPT_TERMS", true).putInt("SELECTED_MENU_POSITION", role).commit();
        Activity main = follow(launch(Splash.class));
        // The tile label contains a line break, so it is matched with the newline as written.
        tap((GridView) main.findViewById(R.id.listview), "VACCINES &\nDISEASES");
        VaccineDiseaseActivity topic = (VaccineDiseaseActivity) follow(main);
        // rows() and tap() call getAdapter().getCount(), so they need the adapter to be in place
        // first.
        waitFor(() -> topic.listView.getAdapter() != null);
        return topic;
    }

    /** The texts of a list's rows. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        // Each row is built fresh with a null convertView, so every adapter item is read, not only
        // those on screen, and a row with two texts adds both.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Taps the row that shows that text. */
    static void tap(AdapterView<?> list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // The first row whose texts include the label is tapped, and its position is passed as
            // both position and id.
            if (texts(view).contains(row)) {
                list.performItemClick(view, i, i);
                return;
            }
        }
        // A label missing from every row fails the test here rather than tapping nothing.
        throw new AssertionError(row + " is not listed");
    }

    /** Types a search and waits for the list to show those rows. */
    static void search(VaccineDiseaseActivity topic, String text, String... shown) throws Exception {
        ((EditText) topic.findViewById(R.id.search)).setText(text);
        // With no expected rows, the wait ends once the list is empty, as in the zoster search.
        waitFor(() -> rows(topic.listView).equals(Arrays.asList(shown)));
    }

    static void diseasesTab(VaccineDiseaseActivity topic) throws Exception {
        // The switch counts as done once the list holds a different adapter object than it had
        // before the click.
        Object adapter = topic.listView.getAdapter();
        topic.findViewById(R.id.diseasesLay).performClick();
        waitFor(() -> topic.listView.getAdapter() != adapter);
    }

    @Test
    public void vaccinesForTheRoleOpenTheirSections() throws Exception {
        VaccineDiseaseActivity topic = openTopic(1);

        assertEquals(Arrays.asList("Influenza (Flu) Vaccine", "MMR Vaccine", "Tdap Vaccine"), rows(topic.listView));
        tap(topic.listView, "Tdap Vaccine");
        Activity sections = follow(topic);
        assertEquals(VaccineActivityModified.class, sections.getClass());
        assertEquals("Tdap Vaccine", ((TextView) sections.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void searchNarrowsByNameAndKeywordAndTapsTheMatch() throws Exception {
        VaccineDiseaseActivity topic = openTopic(0);
        diseasesTab(topic);
        assertEquals(Arrays.asList("Influenza", "Measles", "Hepatitis B"), rows(topic.listView));

        // "jaundice" finds Hepatitis B by keyword rather than by name, and "MEAS" shows that the
        // match ignores case.
        search(topic, "jaundice", "Hepatitis B");
        tap(topic.listView, "Hepatitis B");
        Activity disease = follow(topic);
        assertEquals(DiseaseActivity.class, disease.getClass());
        assertEquals("Hepatitis B", ((TextView) disease.findViewById(R.id.name)).getText().toString());

        search(topic, "MEAS", "Measles");
        // A search with no match hides the list and shows the no-results text; clearing the search
        // restores all three rows and the list.
        search(topic, "zoster");
        assertEquals(View.GONE, topic.listView.getVisibility());
        assertEquals("No results found.", ((TextView) topic.findViewById(R.id.no_more_records)).getText().toString());
        search(topic, "", "Influenza", "Measles", "Hepatitis B");
        assertEquals(View.VISIBLE, topic.listView.getVisibility());
    }

    @Test
    public void diseaseShowsItsTextAndOpensItsVaccine() throws Exception {
        VaccineDiseaseActivity topic = openTopic(1);
        diseasesTab(topic);
        tap(topic.listView, "Pertussis (Whooping Cough)");
        DiseaseActivity disease = (DiseaseActivity) follow(topic);

        assertTrue(texts(disease.findViewById(R.id.desc)).get(0).startsWith("Pertussis causes violent coughing"));
        assertEquals(View.VISIBLE, disease.findViewById(R.id.video_rl).getVisibility());
        disease.findViewById(R.id.view_vaccine).performClick();
        Activity sections = follow(disease);
        assertEquals(VaccineActivityModified.class, sections.getClass());
        assertEquals("Tdap Vaccine", FrontEngine.getInstance().getSelectedDetail().getName());
        assertEquals("Tdap Vaccine", ((TextView) sections.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void diseaseWithoutTextOrKnownVaccineOpensAndStays() throws Exception {
        VaccineDiseaseActivity topic = openTopic(1);
        // Replaces the diseases list with one disease that has no text and whose vaccineTypeName
        // matches no listed vaccine, just before the tab reads the file.
        FileStore.writeObject("{\"questions\":[{\"name\":\"Mumps\",\"role\":\"all\",\"vaccineTypeName\":\"Mumps Vaccine\",\"videoUrl\":\"\"}]}",
                FrontEngine.diseasesFile);
        diseasesTab(topic);
        tap(topic.listView, "Mumps");
        DiseaseActivity disease = (DiseaseActivity) follow(topic);

        // The vaccine button still shows, but tapping it starts nothing because no vaccine carries
        // that name.
        assertEquals(View.VISIBLE, disease.findViewById(R.id.view_vaccine).getVisibility());
        disease.findViewById(R.id.view_vaccine).performClick();
        assertNull(shadowOf(disease).getNextStartedActivity());
    }
}
