/*
 * Robolectric tests of push handling through the app's FirebaseInstanceIDService and
 * MyFirebaseMessagingService, which are built and sent start commands directly. push builds the
 * JSON alert that the messaging service reads from its message extra. refreshToken starts the
 * token service and returns the check extra of the getRecords broadcast that the service sends.
 * The tests then read the shadow NotificationManager, the regId preference, the server's stored
 * device token and the alerts list to see where each push or refresh ended up.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.readyvax.fcm.FirebaseInstanceIDService;
import com.app.readyvax.fcm.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A token refresh and a pushed alert, delivered through the Firebase stand-ins. */
public class PushTest extends AppTest {

    /** The host delivers a push whose "message" is an alert without a link. */
    static void push(String type, String role, String name, String createdAt) {
        // Only type, role, name and the created and updated times vary; alert_message is the name
        // plus " now.", so pushing "X" shows "X now.". Values go in unescaped, so they must
        // contain no double quotes.
        String message = "{\"id\":90,\"type\":\"" + type + "\",\"role\":\"" + role + "\",\"name\":\"" + name
                + "\",\"alert_message\":\"" + name + " now.\",\"detail\":\"\",\"external_url\":\"\",\"created_at\":\""
                + createdAt + "\",\"updated_at\":\"" + createdAt + "\"}";
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class).putExtra("message", message);
        // Creating the service and sending it one start command delivers the intent as the system
        // would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 0);
    }

    /** The "check" of the "getRecords" broadcast that the token refresh sends. */
    static String refreshToken() throws Exception {
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent(app(), FirebaseInstanceIDService.class))
                .create().startCommand(0, 0);
        // The broadcast may arrive after startCommand returns, so the recorded intents are polled
        // through waitFor before the first getRecords intent is read.
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        waitFor(() -> sent.stream().anyMatch(intent -> intent.getAction().equals("getRecords")));
        // check is "1" after a successful registration and "0" after a failed one, as the two
        // token tests assert.
        return sent.stream().filter(intent -> intent.getAction().equals("getRecords")).findFirst().get().getStringExtra("check");
    }

    /** A text of the one notification the app shows. */
    static String notification(NotificationManager manager, String key) {
        // Asserts that exactly one notification exists before reading it, so any extra
        // notification fails the caller.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0).extras.getString(key);
    }

    @Test
    public void tokenRefreshRegistersTheNewToken() throws Exception {
        assertEquals("1", refreshToken());
        // The server must hold the instance's current token under DEVICE_ID.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.devices.get(DEVICE_ID).get("server_token"));
        assertTrue(prefs().getBoolean("regId", false));
    }

    @Test
    public void failedTokenRefreshIsAnnouncedAndStored() throws Exception {
        // regId starts true, so the test shows that the failure clears it rather than that it was
        // never set.
        prefs().edit().putBoolean("regId", true).commit();
        goOffline();

        assertEquals("0", refreshToken());
        assertFalse(prefs().getBoolean("regId", true));
    }

    @Test
    public void pushForTheRoleIsNotifiedOrReloadsTheShownAlerts() throws Exception {
        Activity main = AlertsTest.main(0);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        push("alert", "patient", "Clinic hours changed", "2025-10-01 10:00:00");
        // A push for another role shows nothing: after a patient push and a provider push under
        // role 0, there is still exactly one notification.
        push("alert", "provider", "Not for patients", "2025-10-03 10:00:00");
        assertEquals("Alert", notification(manager, Notification.EXTRA_TITLE));
        assertEquals("Clinic hours changed now.", notification(manager, Notification.EXTRA_TEXT));
        // The notification's pending intent targets AlertDetailActivity, and launching with that
        // saved intent shows the title, name, created time and message.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(AlertDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = launch(AlertDetailActivity.class, open);
        assertEquals(Arrays.asList("Alert", "Clinic hours changed", "2025-10-01 10:00:00", "Clinic hours changed now."),
                texts(detail.getWindow().getDecorView()));

        Activity alerts = AlertsTest.tap(main, 1);
        assertEquals("Clinic hours changed | 2025-10-01 10:00:00", AlertsTest.rows(alerts).get(0));
        assertEquals(4, AlertsTest.rows(alerts).size());
        // With the alerts screen showing, an update for all reloads the list instead of notifying:
        // rows grow from 4 to 5, the new row comes first with the update icon, and the only
        // notification is still the earlier one.
        push("update", "all", "Clinics open late", "2025-10-02 10:00:00");
        waitFor(() -> AlertsTest.rows(alerts).size() == 5);
        assertEquals("Clinics open late | 2025-10-02 10:00:00", AlertsTest.rows(alerts).get(0));
        assertEquals(R.mipmap.icon_update_message, AlertsTest.icon(alerts, 0));
        assertEquals("Clinic hours changed now.", notification(manager, Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutTypeGetsTheGenericTitle() throws Exception {
        AlertsTest.main(0);
        // An empty type gets the generic ReadyVax title and a fixed text instead of the alert
        // message.
        push("", "all", "Untyped", "2025-10-01 10:00:00");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ReadyVax", notification(manager, Notification.EXTRA_TITLE));
        assertEquals("Notification received", notification(manager, Notification.EXTRA_TEXT));
    }
}
