/*
 * Covers profiles, the pull-up screen, visit selection, recommended vaccines, records and profile
 * detail against the shared server. profiles creates an account and a child profile through the
 * AccountTest helpers, stores the credentials, and signs in through the tracker tile; it also
 * fills the parent and child fields that later assertions read. visitSelection, openGroup, tapRow
 * and tick drive the screens, and returnResult hands a finished screen's result back to its caller
 * by hand. Server effects are checked in server.profiles and server.statuses, keyed by sub-profile
 * id.
 */
package com.app.readyvax;

import static com.app.readyvax.AccountTest.account;
import static com.app.readyvax.AccountTest.click;
import static com.app.readyvax.AccountTest.pickDate;
import static com.app.readyvax.AccountTest.pickGender;
import static com.app.readyvax.AccountTest.shows;
import static com.app.readyvax.AccountTest.type;
import static com.app.readyvax.AccountTest.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.dialog.VaccineSelectionDialog;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.model.VaccineItem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Profiles, the pull-up screen, visit selection, recommended vaccines, records and profile detail. */
public class ImmunizationTest extends AppTest {
    /**
     * Only profiles sets these, so tests that create their account with account directly must not
     * read them.
     */
    UserProfile parent, child;

    /** An account (Gail Park, born 1 May 1990) with a child (Kid Park, 3), signed in through the tracker tile. */
    ProfilesActivity profiles(String prefix) throws Exception {
        // The server lives for the whole run, so each test uses its own email to avoid clashing
        // with accounts made earlier.
        String email = uniqueEmail(prefix);
        parent = account(email, "Gail Park");
        // The child's birth date is three years before today and user_id links it to the parent
        // account.
        child = new UserProfile(AccountTest.post("user/sub_profile_create", new JSONObject().put("name", "Kid Park")
                .put("gender", "Male").put("date_of_birth", LocalDate.now().minusYears(3).toString())
                .put("user_id", parent.getUserId())));
        // The stored email and password let the tracker tile sign in without the sign-in form.
        AccountTest.prefs().edit().putString("USER_EMAIL", email).putString("USER_PASSWORD", AccountTest.PASSWORD).commit();
        ProfilesActivity profiles = (ProfilesActivity) follow(AccountTest.tapTracker());
        // Waiting for row 1 means both the parent and child rows are laid out.
        waitFor(() -> profileRow(profiles, 1) != null);
        return profiles;
    }

    static View row(Activity screen, int position) {
        // getChildAt counts laid-out children, not adapter positions, so this reaches only rows on
        // screen.
        return ((ListView) screen.findViewById(R.id.listview)).getChildAt(position);
    }

    static View profileRow(ProfilesActivity profiles, int position) {
        return ((ListView) profiles.findViewById(R.id.profiles_listview)).getChildAt(position);
    }

    static List<String> list(Activity screen) {
        return texts(screen.findViewById(R.id.listview));
    }

    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        // A fresh row view is passed along with the position used both as position and as id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The pull-up screen for a profile, as sign-up and add profile open it, continued to visit selection. */
    static Activity visitSelection(UserProfile profile) throws Exception {
        Intent intent = new Intent(app(), ActivityPullUpImmunization.class).putExtra("user", profile);
        Activity pullUp = launch(ActivityPullUpImmunization.class, intent);
        click(pullUp, R.id.btn_proceed);
        return follow(pullUp);
    }

    /** Taps an age range and one of the groups its dialog offers. */
    static Activity openGroup(Activity visits, int range, int group) throws Exception {
        tapRow(visits, range);
        // The tap shows the group dialog at once, so no wait is needed before reading it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VaccineSelectionDialog);
        dialog.findViewById(group).performClick();
        return follow(visits);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity screen, Activity caller) {
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver results by itself, so the caller receives the finished
        // screen's result code and intent here.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the account's own profile row, then the detail screen's records button. */
    static Activity records(ProfilesActivity profiles) throws Exception {
        // The click goes through the profilesList field with the laid-out row 0, the account's own
        // profile.
        profiles.profilesList.performItemClick(profileRow(profiles, 0), 0, 0);
        Activity detail = follow(profiles);
        click(detail, R.id.profiles_btn1);
        return follow(detail);
    }

    static void tick(Activity screen, int position) {
        row(screen, position).findViewById(R.id.checkLay).performClick();
    }

    /** Whether the vaccine of a list row is marked taken. */
    static boolean taken(Activity screen, int position) {
        // Taken is read from the adapter's model item, not from the row's check view.
        return ((VaccineItem) ((ListView) screen.findViewById(R.id.listview)).getAdapter().getItem(position)).isTaken();
    }

    @Test
    public void profilesListTheAccountsProfilesAndOfflineTheCachedOnes() throws Exception {
        ProfilesActivity profiles = profiles("profiles");
        // The date and the gender suffix are separate texts in the row.
        List<String> expected = Arrays.asList("Gail Park", "May 01, 1990", " - Female", "Kid Park");
        assertTrue(texts(profiles.findViewById(R.id.profiles_listview)).containsAll(expected));
        ImageView icon = profileRow(profiles, 1).findViewById(R.id.profile_item_icon);
        // The icon follows the profile's gender: the male child gets icon_boy and the female
        // parent icon_girl.
        assertEquals(R.mipmap.icon_boy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = profileRow(profiles, 0).findViewById(R.id.profile_item_icon);
        assertEquals(R.mipmap.icon_girl, shadowOf(icon.getDrawable()).getCreatedFromResId());

        goOffline();
        // Offline, the profiles screen shows the list cached by the earlier launch.
        ProfilesActivity offline = launch(ProfilesActivity.class);
        waitFor(() -> profileRow(offline, 1) != null);
        assertTrue(texts(offline.findViewById(R.id.profiles_listview)).containsAll(expected));
    }

    @Test
    public void profilesShowTheNoRecordMessageWhenTheServerListsNone() throws Exception {
        UserProfile user = account(uniqueEmail("noprofiles"), "Rex");
        // Removing the account's own sub profile leaves the server nothing to list.
        server.profiles.remove(user.getSubProfileId());
        FrontEngine.getInstance().setUser(user);
        ProfilesActivity profiles = launch(ProfilesActivity.class);
        waitFor(() -> shows(profiles, R.id.no_more_records));
        assertEquals("No record found.", ((TextView) profiles.findViewById(R.id.no_more_records)).getText().toString());
    }

    @Test
    public void addProfileCreatesItAndOpensItsPullUpScreen() throws Exception {
        ProfilesActivity profiles = profiles("addprofile");
        click(profiles, R.id.profiles_btn);
        Activity add = follow(profiles);
        type(add, R.id.etName, "Lou Park");
        pickDate(add, 2024, 0, 15);
        pickGender(add, 2);
        // With January 15, 2024 given as 2024, 0, 15, the server stores "2024-01-15", so the month
        // is zero-based.
        click(add, R.id.addProfile);

        Activity pullUp = follow(add);
        assertEquals(ActivityPullUpImmunization.class, pullUp.getClass());
        assertTrue(texts(pullUp.getWindow().getDecorView()).contains("Here is Lou Park's recommended Child immunization schedule."));
        UserProfile created = (UserProfile) pullUp.getIntent().getSerializableExtra("user");
        assertEquals("2024-01-15", server.profiles.get(created.getSubProfileId()).get("sub_profile_date_of_birth"));
        assertEquals(parent.getUserId(), server.profiles.get(created.getSubProfileId()).get("user_id"));
    }

    @Test
    public void addProfileShowsEachFieldsErrorAndOfflineTheNetworkMessage() throws Exception {
        FrontEngine.getInstance().setUser(account(uniqueEmail("profileform"), "Max"));
        Activity add = launch(CreateProfileActivity.class);
        click(add, R.id.addProfile);
        // An empty form shows all three field errors at once.
        assertTrue(shows(add, R.id.nameError) && shows(add, R.id.dobError) && shows(add, R.id.genderError));

        add = launch(CreateProfileActivity.class);
        type(add, R.id.etName, "Ned");
        click(add, R.id.addProfile);
        assertTrue(shows(add, R.id.dobError));
        // Errors are shown per field: only the missing date's error shows, and picking a date
        // hides it.
        assertFalse(shows(add, R.id.nameError) || shows(add, R.id.genderError));
        pickDate(add, 2020, 5, 1);
        assertFalse(shows(add, R.id.dobError));
        click(add, R.id.addProfile);
        assertTrue(shows(add, R.id.genderError));
        // Clearing the name brings its error back, so each submit checks the current values.
        type(add, R.id.etName, "");
        click(add, R.id.addProfile);
        assertTrue(shows(add, R.id.nameError));

        type(add, R.id.etName, "Ned");
        pickGender(add, 1);
        // Going offline only once the form is valid means the submit fails on the network, and the
        // screen stays open.
        goOffline();
        click(add, R.id.addProfile);
        waitFor(() -> "Please check your network.".equals(dialogMessage()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void deletingAChildProfileAfterConfirmingRemovesItsRow() throws Exception {
        ProfilesActivity profiles = profiles("deletechild");
        // The account's own profile has no delete control; the child's has one, and confirming it
        // deletes the child.
        assertEquals(View.GONE, profileRow(profiles, 0).findViewById(R.id.deleteText).getVisibility());
        profileRow(profiles, 1).findViewById(R.id.deleteText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        waitFor(() -> profileRow(profiles, 1) == null);
        assertFalse(texts(profiles.findViewById(R.id.profiles_listview)).contains("Kid Park"));
        // The server loses the child profile and keeps the parent's.
        assertFalse(server.profiles.containsKey(child.getSubProfileId()));
        assertTrue(server.profiles.containsKey(parent.getSubProfileId()));
    }

    @Test
    public void pullUpFetchesTheScheduleAndOpensVisitSelection() throws Exception {
        UserProfile user = account(uniqueEmail("pullup"), "Olga");
        Activity visits = visitSelection(user);

        assertEquals(ActivityVisitSelection.class, visits.getClass());
        // The schedule has 27 age ranges and is written to the immunization cache file.
        assertEquals(27, FrontEngine.getInstance().getVaccineSchedule().getVaccineRange().size());
        assertTrue(FrontEngine.immunizationListFile.exists());

        goOffline();
        Activity pullUp = launch(ActivityPullUpImmunization.class, new Intent(app(), ActivityPullUpImmunization.class).putExtra("user", user));
        click(pullUp, R.id.btn_proceed);
        // Offline, the pull-up screen shows a network message instead of continuing.
        waitFor(() -> "Please check your network connection.".equals(dialogMessage()));
    }

    @Test
    public void visitSelectionListsTheAgeRangesAndOpensAGroupsVaccines() throws Exception {
        Activity visits = visitSelection(account(uniqueEmail("visits"), "Pia"));
        // The first four texts of the window are the heading and the first three age ranges.
        assertEquals(Arrays.asList("Select a Visit", "Birth", "1-2 months", "4-6 months"), texts(visits.getWindow().getDecorView()).subList(0, 4));

        // Range 7 with its second other group opens the recommended screen with model "19-26
        // years" and type 2.
        Activity recommended = openGroup(visits, 7, R.id.tv_other_2);
        assertEquals(ActivityVaccineRecommended.class, recommended.getClass());
        assertEquals("19-26 years", recommended.getIntent().getStringExtra("model"));
        assertEquals(2, recommended.getIntent().getIntExtra("type", -1));
        List<String> shown = texts(recommended.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("If Not Taken as a Child", "19-26 years Vaccines Recommended", "HPV catch-up", "Hepatitis B catch-up")));
        // Vaccines of the other groups, such as MenB, are left out.
        assertFalse(shown.contains("MenB"));
    }

    @Test
    public void aChildIsOfferedTwoGroupsAndAnAdultThree() throws Exception {
        ProfilesActivity profiles = profiles("visitschild");
        Activity visits = visitSelection(child);
        tapRow(visits, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The child's birth visit offers two groups plus Cancel.
        assertEquals(Arrays.asList("Vaccines for Birth Visits", "Recommended for All", "Other Vaccines", "Cancel"), texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.tv_all).performClick();
        assertEquals(Arrays.asList("Hepatitis B (HepB) dose 1"), list(follow(visits)).subList(0, 1));

        visits = visitSelection(parent);
        // The adult's range 9 offers three groups plus Cancel, with the dialog's own spellings.
        tapRow(visits, 9);
        assertEquals(Arrays.asList("Vaccines for 65+ years Visits", "Recomended For You", "May Be Recomended For You", "If Not Received As Child", "Cancel"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void tickingAndSavingRecommendedVaccinesStoresThemAndReturns() throws Exception {
        UserProfile user = account(uniqueEmail("recommended"), "Quin");
        Activity visits = visitSelection(user);
        Activity recommended = openGroup(visits, 8, R.id.tv_all);
        assertEquals(Arrays.asList("Td/Tdap booster", "Who Should Get It", "Influenza (yearly)"), list(recommended));
        // The who-should link of row 0 opens a dialog with that vaccine's description.
        row(recommended, 0).findViewById(R.id.tv_who_should).performClick();
        assertEquals("Every 10 years.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString());
        tick(recommended, 0);
        assertTrue(taken(recommended, 0));
        // Ticking row 1 twice leaves it unticked, so only one vaccine is saved.
        tick(recommended, 1);
        tick(recommended, 1);
        click(recommended, R.id.btn_proceed);

        waitFor(recommended::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recommended).getResultCode());
        // The statuses saved for the profile are exactly one vaccine id, 21.
        assertEquals(Arrays.asList(21), server.statuses.get(user.getSubProfileId()).stream().sorted().toList());
        returnResult(recommended, visits);
        assertEquals(Activity.RESULT_OK, shadowOf(visits).getResultCode());
        // The cached schedule's entry at index 20 is marked taken too, so visit selection reflects
        // the save without a new fetch.
        assertTrue(FrontEngine.getInstance().getVaccineSchedule().getVaccineRange().get(20).isTaken());
    }

    @Test
    public void recordsShowTheTabsAndSavingAnUpcomingVaccineMovesItToTaken() throws Exception {
        ProfilesActivity profiles = profiles("records");
        Activity records = records(profiles);
        // Opening records shows the information-only notice first.
        assertTrue(dialogMessage().startsWith("This record is for your information only."));
        waitFor(() -> shows(records, R.id.no_more));
        assertEquals("No vaccines recorded yet.", ((TextView) records.findViewById(R.id.no_more)).getText().toString());

        click(records, R.id.overdue);
        // The overdue tab lists 20 vaccines for this account.
        assertEquals(20, ((ListView) records.findViewById(R.id.listview)).getAdapter().getCount());
        click(records, R.id.upcoming);
        waitFor(() -> list(records).size() > 2);
        assertEquals(Arrays.asList("Td/Tdap booster", "27-64 years"), list(records).subList(0, 2));
        tick(records, 0);
        assertTrue(taken(records, 0));
        click(records, R.id.btn_proceed);

        // After saving, the list reloads with the range heading first, the empty text hides, and
        // the button reads "Enter More Vaccines".
        waitFor(() -> list(records).equals(Arrays.asList("27-64 years", "Td/Tdap booster")) && !shows(records, R.id.no_more)
                && shows(records, R.id.btn_proceed) && "Enter More Vaccines".equals(((TextView) records.findViewById(R.id.btn_proceed)).getText().toString()));
        assertTrue(server.statuses.get(parent.getSubProfileId()).contains(21));
    }

    @Test
    public void recordsAskForASelectionAndEnterMoreVaccinesRefreshesThem() throws Exception {
        ProfilesActivity profiles = profiles("recordsmore");
        Activity records = records(profiles);
        waitFor(() -> shows(records, R.id.no_more));
        click(records, R.id.upcoming);
        click(records, R.id.btn_proceed);
        // Upcoming with nothing ticked refuses to save.
        assertEquals("Please select any vaccine first", dialogMessage());

        // On the taken tab the same button opens visit selection instead of saving.
        click(records, R.id.taken);
        click(records, R.id.btn_proceed);
        Activity visits = follow(records);
        Activity recommended = openGroup(visits, 9, R.id.tv_all);
        tick(recommended, 1);
        click(recommended, R.id.btn_proceed);
        waitFor(recommended::isFinishing);
        returnResult(recommended, visits);
        // Back from visit selection returns its result to records, which then reloads and shows
        // the vaccine just saved.
        visits.onBackPressed();
        returnResult(visits, records);

        waitFor(() -> list(records).contains("Zoster (RZV)"));
        assertTrue(server.statuses.get(parent.getSubProfileId()).contains(26));
    }

    @Test
    public void profileDetailShowsTheProfileAndItsButtonsOpenVisitsAndRecords() throws Exception {
        ProfilesActivity profiles = profiles("profiledetail");
        // Row 1 is the child's profile.
        profiles.profilesList.performItemClick(profileRow(profiles, 1), 1, 1);
        Activity detail = follow(profiles);
        assertEquals(ProfileDetailActivity.class, detail.getClass());
        // The birth date is formatted as the detail screen shows it, followed by the gender.
        String born = LocalDate.now().minusYears(3).format(DateTimeFormatter.ofPattern("MMMM dd,yyyy", Locale.US));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Kid Park", born + " - Male")));
        // The title must not sit under the action bar.
        assertTrue(belowBar(detail, detail.findViewById(R.id.profile_item_title)));

        click(detail, R.id.profiles_btn);
        // The visits button starts visit selection for the child's profile, compared by
        // sub-profile id.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityVisitSelection.class.getName(), next.getComponent().getClassName());
        assertEquals(child.getSubProfileId(), ((UserProfile) next.getSerializableExtra("user")).getSubProfileId());
        click(detail, R.id.profiles_btn1);
        Activity records = follow(detail);
        assertEquals(ActivityVaccineRecords.class, records.getClass());
        waitFor(() -> shows(records, R.id.no_more));
    }
}
