package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.TextView;

import com.app.readyvax.dialog.MessageDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J4: choosing a role. */
public class SelectUserRoleTest extends AppTest {

    /** The role is static state: leave the patient role of a new process for the next test. */
    @After
    public void resetRole() {
        FrontEngine.retryCount = 0;
        FrontEngine.userType = "all";
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("OAUTH_PREF", 0);
    }

    /** The message dialog's text once the progress dialog has gone. */
    static String message() {
        return ShadowDialog.getLatestDialog() instanceof MessageDialog ? dialogMessage() : null;
    }

    static int background(Activity activity, int row) {
        return ((ColorDrawable) activity.findViewById(row).getBackground()).getColor();
    }

    @Test
    public void choosingARolePostsItStoresItAndOpensItsGrid() throws Exception {
        FrontEngine.retryCount = 0;
        Activity roles = launch(SelectUserRoleActivity.class);
        assertEquals(roles.getColor(R.color.red), background(roles, R.id.item1));
        assertEquals(roles.getColor(R.color.colorPrimary), background(roles, R.id.item2));

        roles.findViewById(R.id.item2).performClick();
        Activity grid = follow(roles);

        assertEquals(MainActivity.class, grid.getClass());
        assertEquals("4", server.devices.get(DEVICE_ID).get("role_id"));
        assertEquals(1, prefs().getInt("SELECTED_MENU_POSITION", -1));
        assertEquals("provider", FrontEngine.userType);
        assertEquals("provider", ((TextView) grid.findViewById(R.id.name)).getText().toString());
        assertEquals("Provider", grid.getIntent().getStringExtra("roleTitle"));
    }

    @Test
    public void aRefusedOrUnsentRoleChangeShowsTheErrorAndKeepsTheRole() throws Exception {
        FrontEngine.retryCount = 0;
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        Activity roles = launch(SelectUserRoleActivity.class);
        roles.findViewById(R.id.item4).performClick();
        waitFor(() -> "An error occured in changing role.".equals(message()));

        goOffline();
        roles.findViewById(R.id.item3).performClick();
        waitFor(() -> roles.getString(R.string.dgts__network_error).equals(message()));

        assertNull(shadowOf(roles).getNextStartedActivity());
        assertEquals(-1, prefs().getInt("SELECTED_MENU_POSITION", -1));
        assertEquals(0, FrontEngine.retryCount);
    }
}
