/*
 * Checks the role's alert list and an alert's detail, and the "No record found" state when the
 * cached alert or question lists are missing or unreadable. main writes the preferences Splash
 * reads, so it skips the terms and opens on the chosen role, then follows Splash to the main
 * screen. tap performs an item click on the screen's listview and follows the screen it starts.
 * rows and icon build each row through the adapter's getView rather than reading laid-out
 * children, so rows outside the visible area are included.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.readyvax.util.FileStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The alerts of the role and an alert's detail. */
public class AlertsTest extends AppTest {

    /** Runs Splash with the terms accepted and the role at that position; returns MainActivity. */
    static Activity main(int role) throws Exception {
        // commit writes at once, so Splash reads the values when it launches on the next line.
        app().getSharedPreferences("OAUTH_PREF", 0).edit().putBoolean("IS_ACCEPT_TERMS", true)
                .putInt("SELECTED_MENU_POSITION", role).commit();
        return follow(launch(Splash.class));
    }

    /** Taps the row or tile at that position of the screen's list and returns the screen it opens. */
    static Activity tap(Activity screen, int position) throws Exception {
        AdapterView<?> list = screen.findViewById(R.id.listview);
        // The list handles the click by position alone; no row view is passed.
        list.performItemClick(null, position, 0);
        return follow(screen);
    }

    /** The texts of each row of the screen's list, once it shows. */
    static List<String> rows(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    static int icon(Activity alerts, int row) {
        ListView list = alerts.findViewById(R.id.listview);
        // getView with a null convertView builds a fresh row, so the icon reflects that row's
        // alert alone.
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.alertUpdateIcon);
        // The drawable is compared by the resource it was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alertsOfTheRoleNewestFirstOpenTheirDetail() throws Exception {
        // Tile 1 of role 0 opens the alerts list.
        Activity alerts = tap(main(0), 1);

        // The rows are in descending date order, whatever order the server sends them.
        assertEquals(Arrays.asList("Flu season has started | 2025-09-15 09:00:00",
                "Keep your records current | 2025-08-03 08:10:00", "App update | 2025-04-01 08:00:00"), rows(alerts));
        // The message and update icons differ by alert type.
        assertEquals(R.mipmap.icon_alert_message, icon(alerts, 0));
        assertEquals(R.mipmap.icon_update_message, icon(alerts, 1));

        Activity detail = tap(alerts, 0);
        assertEquals(AlertDetailActivity.class, detail.getClass());
        assertEquals(Arrays.asList("Alert", "Flu season has started", "2025-09-15 09:00:00",
                "Everyone 6 months and older should get a flu vaccine, ideally by the end of October.", "Read more"),
                texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.alert_link).performClick();
        // The link starts the custom tabs screen with the alert's link as WEBVIEW_URL.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(CustomChromeTabsAndroid.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.org/alerts/flu-season", link.getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void withoutCachedListsTheScreensSayNoRecord() throws Exception {
        Activity main = main(0);
        // The cache files are deleted after the main screen loads, so the alerts and question
        // screens find nothing to read.
        FrontEngine.alertsFile.delete();
        FrontEngine.questionsFile.delete();

        Activity alerts = tap(main, 1);
        waitFor(() -> texts(alerts.getWindow().getDecorView()).contains("No record found"));
        // Tile 3 opens the questions list; its empty text ends with a full stop, unlike the alerts
        // list's text.
        Activity questions = tap(main, 3);
        waitFor(() -> texts(questions.getWindow().getDecorView()).contains("No record found."));
    }

    @Test
    public void truncatedAlertsCacheSaysNoRecordAndOutlivesAPush() throws Exception {
        Activity main = main(0);
        // The cache is overwritten with JSON cut off mid-object.
        FileStore.writeObject("{\"notifications\":[{\"id\":1,", FrontEngine.alertsFile);

        Activity alerts = tap(main, 1);
        waitFor(() -> texts(alerts.getWindow().getDecorView()).contains("No record found"));
        // The push must still set the selected alert even though the cached list cannot be read.
        PushTest.push("alert", "all", "Clinic hours changed", "2025-10-01 10:00:00");
        assertEquals("Clinic hours changed", FrontEngine.getInstance().getSelectedAlert().getName());
    }
}
