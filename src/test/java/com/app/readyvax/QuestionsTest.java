/*
 * Robolectric tests of the common questions and resource information screens, reached from the
 * provider grid through the AlertsTest helpers. search types into the search field and waits for
 * the list adapter to reach a count. text reads a TextView, and opened clicks a view and returns
 * the url passed to CustomChromeTabsAndroid. The tests cover keyword search, name search when
 * keywords are absent, the empty-result state, and detail screens with and without a video.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.util.FileStore;

import java.util.Arrays;

import org.junit.Test;

/** Common questions and resource information, their search and detail. */
public class QuestionsTest extends AppTest {

    /**
     * Setting the text starts the filtering, and the adapter count is polled through waitFor
     * rather than checked once.
     */
    static void search(Activity screen, String text, int count) throws Exception {
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** The url that the view opens in a custom tab. */
    static String opened(Activity screen, int viewId) {
        // Each call takes one started intent, which must target CustomChromeTabsAndroid and carry
        // the url in WEBVIEW_URL.
        screen.findViewById(viewId).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomChromeTabsAndroid.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("WEBVIEW_URL");
    }

    @Test
    public void questionsOfTheRoleFoundByKeywordOpenTheTappedOneWithItsVideo() throws Exception {
        // Tile 2 of the provider grid opens common questions, which lists only the questions for
        // that role.
        Activity questions = AlertsTest.tap(AlertsTest.main(1), 2);
        assertEquals(Arrays.asList("Are vaccines safe?", "What if a dose was missed?"), AlertsTest.rows(questions));

        // The query "catch" leaves one row, which is then tapped to open DetailActivity.
        search(questions, "catch", 1);
        Activity detail = AlertsTest.tap(questions, 0);
        assertEquals(DetailActivity.class, detail.getClass());
        assertEquals("What if a dose was missed?", text(detail, R.id.name));
        assertEquals("There is no need to restart a series. Give the next dose as soon as possible and follow the"
                + " catch-up schedule.", text(detail, R.id.textView1));
        // This question has a video, so video_rl is visible and opens the video url.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_rl).getVisibility());
        assertEquals("https://www.youtube.com/watch?v=CatchUpDose", opened(detail, R.id.video_rl));
    }

    @Test
    public void questionWithoutKeywordsIsFoundByName() throws Exception {
        Activity main = AlertsTest.main(1);
        // Replaces the stored questions file after the grid launches but before the questions
        // screen opens, so the screen reads this JSON. Question 5 has no keywords array, and
        // searching "protection" must still find it by name.
        FileStore.writeObject("{\"tutorials\":[{\"identifier\":5,\"role\":\"all\",\"name\":\"How long does protection last?\"},"
                + "{\"identifier\":6,\"role\":\"all\",\"name\":\"Who pays for vaccines?\",\"keywords\":[\"cost\"]}]}", FrontEngine.questionsFile);
        Activity questions = AlertsTest.tap(main, 2);

        search(questions, "protection", 1);
        assertEquals(Arrays.asList("How long does protection last?"), AlertsTest.rows(questions));
    }

    @Test
    public void resourcesSearchedByNameOrNoResultsOpenTheirLink() throws Exception {
        Activity resources = AlertsTest.tap(AlertsTest.main(1), 3);
        assertEquals(4, AlertsTest.rows(resources).size());

        // A search with no match hides the list and shows the no-results text; a later match makes
        // the list visible again.
        search(resources, "zzz", 0);
        assertEquals("No results found.", text(resources, R.id.no_more_records));
        assertEquals(View.GONE, resources.findViewById(R.id.listview).getVisibility());
        search(resources, "contra", 1);
        assertEquals(View.VISIBLE, resources.findViewById(R.id.listview).getVisibility());

        Activity detail = AlertsTest.tap(resources, 0);
        assertEquals("Contraindications and precautions", text(detail, R.id.name));
        // A resource without a video hides video_rl, and its link opens through view_vaccine
        // instead.
        assertEquals(View.GONE, detail.findViewById(R.id.video_rl).getVisibility());
        assertEquals("https://example.org/resources/contraindications", opened(detail, R.id.view_vaccine));
    }
}
