/*
 * Drives the role screen through row clicks and checks what a single choice changes: the role_id
 * the server holds for the device, the SELECTED_MENU_POSITION preference, FrontEngine's static
 * userType and selectedRoleIndex, and the grid screen it opens with its title. Each test sets
 * FrontEngine.selectedRoleIndex before launch, because the red row highlight is read from it. The
 * second test chains three failures on one screen and then checks that none of them left any of
 * that state behind.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a role. */
public class SelectUserRoleTest extends AppTest {

    /**
     * Reads a row's background colour. The cast expects a plain ColorDrawable, so any other
     * background fails here with ClassCastException.
     */
    static int background(Activity activity, int row) {
        return ((ColorDrawable) activity.findViewById(row).getBackground()).getColor();
    }

    @Test
    public void choosingARolePostsItStoresItAndOpensItsGrid() throws Exception {
        FrontEngine.selectedRoleIndex = 0;
        Activity roles = launch(SelectUserRoleActivity.class);
        // With index 0 selected, item1 is red and the other rows keep colorPrimary.
        assertEquals(roles.getColor(R.color.red), background(roles, R.id.item1));
        assertEquals(roles.getColor(R.color.colorPrimary), background(roles, R.id.item2));

        // item2 is position 1, which the test expects to be posted as role_id "4" and stored as
        // the user type provider.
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
        FrontEngine.selectedRoleIndex = 0;
        // With ANDROID_ID blanked, the first change is expected to end in the generic role error.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        Activity roles = launch(SelectUserRoleActivity.class);
        roles.findViewById(R.id.item4).performClick();
        waitFor(() -> "An error occured in changing role.".equals(dialogMessage()));

        ShadowDialog.getLatestDialog().dismiss();
        // With that route's reply garbled, a change sent over a working network still ends in the
        // same error.
        server.garbled.put("POST alerts/changerole", 200);
        roles.findViewById(R.id.item2).performClick();
        waitFor(() -> "An error occured in changing role.".equals(dialogMessage()));

        // Offline, the dialog shows the network-error string instead of the generic message.
        goOffline();
        roles.findViewById(R.id.item3).performClick();
        waitFor(() -> roles.getString(R.string.dgts__network_error).equals(dialogMessage()));

        // After all three failures, no screen was started, no position was stored and the selected
        // index is still 0.
        assertNull(shadowOf(roles).getNextStartedActivity());
        assertEquals(-1, prefs().getInt("SELECTED_MENU_POSITION", -1));
        assertEquals(0, FrontEngine.selectedRoleIndex);
    }
}
