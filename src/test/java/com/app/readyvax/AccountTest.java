/*
 * Drives the account screens end to end against the server field inherited from AppTest. Fields
 * are filled and buttons clicked as a user would. Each test then checks which screen started,
 * which dialog message appears, what the shared preferences and FrontEngine hold, and what the
 * server recorded. The static helpers create accounts directly through FrontEngine.postRequest,
 * type, click and read visibility, and pick the date and gender through the real widgets. Each
 * test makes its own email with uniqueEmail, so accounts made by other tests don't clash.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.readyvax.model.UserProfile;
import com.app.readyvax.util.FileStore;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, sign in, forgot password and the tracker tile's automatic sign-in. */
public class AccountTest extends AppTest {
    /**
     * Seven characters, one over the six-character minimum named by the sign-in screen's error
     * text.
     */
    static final String PASSWORD = "secret1";

    static String uniqueEmail(String prefix) {
        // nanoTime makes each call's address differ, so signing up never hits an address the
        // server already holds.
        return prefix + "-" + System.nanoTime() + "@example.com";
    }

    /** An account made on the server as the sign-up screen makes it; its user and own profile as the screen reads them. */
    static UserProfile account(String email, String name) throws Exception {
        // Sends the same fields the sign-up form sends and wraps the returned data in a
        // UserProfile.
        return new UserProfile(post("user/signup", new JSONObject().put("name", name).put("email", email)
                .put("password", PASSWORD).put("date_of_birth", "1990-05-01").put("gender", "Female")));
    }

    /** The data of the server's success answer to a post. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        HashMap<String, String> answer = FrontEngine.getInstance().postRequest(path, body.toString(),
                new String[]{"Content-Type", "application/json"}, app());
        // The status is compared with "success", and the body serves as the failure message, so a
        // refusal shows what the server said.
        assertEquals(answer.get("data"), "success", answer.get("status"));
        // The account data sits two levels down, under "success" and then "data".
        return new JSONObject(answer.get("data")).getJSONObject("success").getJSONObject("data");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static boolean shows(Activity screen, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the topic grid's tracker tile (the third for a patient). */
    static MainActivity tapTracker() {
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.listview);
        // performItemClick takes the view, its position and its id, and all three point at index
        // 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        return main;
    }

    /** Fills the sign-up form as a user does. */
    static void fillSignUp(Activity signUp, String email) throws Exception {
        type(signUp, R.id.etName, "Ann Lee");
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etPassword, PASSWORD);
        // DatePicker months count from 0, so 4 is May, which the server later stores as
        // 1990-05-01.
        pickDate(signUp, 1990, 4, 1);
        pickGender(signUp, 2);
    }

    /** Picks the birth date through the form's date picker. */
    static void pickDate(Activity form, int year, int month, int day) throws Exception {
        click(form, R.id.etDob);
        // The dialog opens from a click handler, so the test waits until it is the latest dialog
        // before using it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Picks a gender (1 male, 2 female) in the form's spinner. */
    static void pickGender(Activity form, int position) throws Exception {
        // Robolectric's spinner reports a selection at once with no view; Android reports it after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Spinner gender = form.findViewById(R.id.spinner1);
            gender.setSelection(position);
            // Waits both for the selection to land and for the gender error to clear, since the
            // real selection arrives after layout.
            waitFor(() -> gender.getSelectedItemPosition() == position && !shows(form, R.id.genderError));
        } finally {
            // Cleared in finally, so the setting never carries into later tests, even when the
            // wait fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void trackerWithoutAccountSignsUpAndOpensThePullUpScreen() throws Exception {
        // With no saved credentials the tracker tile leads to sign-up. A completed form goes to
        // the pull-up screen, whose text names the user and an Adult schedule for a 1990 birth
        // date.
        String email = uniqueEmail("trackersignup");
        Activity signUp = follow(tapTracker());
        assertEquals(SignUpActivity.class, signUp.getClass());
        fillSignUp(signUp, email);
        click(signUp, R.id.view_vaccine);

        Activity pullUp = follow(signUp);
        assertEquals(ActivityPullUpImmunization.class, pullUp.getClass());
        assertTrue(texts(pullUp.getWindow().getDecorView())
                .contains("Here is Ann Lee's recommended Adult immunization schedule."));
        // Both credentials are saved, so a later tracker tap can sign in without the form.
        assertEquals(email, prefs().getString("USER_EMAIL", ""));
        assertEquals(PASSWORD, prefs().getString("USER_PASSWORD", ""));
        // The server's record of the user's own profile shows that the picked date was sent as
        // 1990-05-01.
        assertEquals("1990-05-01", server.profiles.get(FrontEngine.getInstance().getUser().getSubProfileId())
                .get("sub_profile_date_of_birth"));
    }

    @Test
    public void signUpShowsEachFieldsErrorAndTheServersRefusal() throws Exception {
        String email = uniqueEmail("signupused");
        // The account is made first, so the final full submit is refused as a duplicate email.
        account(email, "Used");
        Activity signUp = launch(SignUpActivity.class);
        click(signUp, R.id.view_vaccine);
        // An empty submit shows all five field errors at once.
        for (int error : new int[]{R.id.nameError, R.id.emailError, R.id.passError, R.id.dobError, R.id.genderError})
            assertTrue(shows(signUp, error));

        type(signUp, R.id.etName, "Ann");
        // Typing into a field hides its error before the next submit.
        assertFalse(shows(signUp, R.id.nameError));
        type(signUp, R.id.etEmail, "ann@");
        assertFalse(shows(signUp, R.id.emailError));
        click(signUp, R.id.view_vaccine);
        // "ann@" is rejected again on submit, though typing had hidden the error.
        assertTrue(shows(signUp, R.id.emailError));

        type(signUp, R.id.etEmail, email);
        // Five characters, one short of the minimum.
        type(signUp, R.id.etPassword, "12345");
        click(signUp, R.id.view_vaccine);
        assertTrue(shows(signUp, R.id.passError));
        // The email is now valid, so only the password error remains.
        assertFalse(shows(signUp, R.id.emailError));

        fillSignUp(signUp, email);
        assertFalse(shows(signUp, R.id.dobError));
        assertFalse(shows(signUp, R.id.genderError));
        click(signUp, R.id.view_vaccine);
        waitFor(() -> "The email has already been taken.".equals(dialogMessage()));
        // A refused sign-up starts no screen and saves no email.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals("", prefs().getString("USER_EMAIL", ""));

        // With server.garbled mapping the sign-up post to 500, the screen falls back to its
        // generic server error text.
        server.garbled.put("POST user/signup", 500);
        click(signUp, R.id.view_vaccine);
        waitFor(() -> "There is an error occured on server, please try later.".equals(dialogMessage()));
    }

    @Test
    public void signInOpensProfilesAndCachesTheUser() throws Exception {
        String email = uniqueEmail("signin");
        account(email, "Bea Ray");
        Activity signUp = launch(SignUpActivity.class);
        // Sign-in is reached from the sign-up screen's link.
        click(signUp, R.id.view_signin);
        Activity signIn = follow(signUp);
        type(signIn, R.id.etEmail, email);
        type(signIn, R.id.etPassword, PASSWORD);
        click(signIn, R.id.signin);

        Activity profiles = follow(signIn);
        assertEquals(ProfilesActivity.class, profiles.getClass());
        assertEquals("Bea Ray", FrontEngine.getInstance().getUser().getName());
        // FileStore returns the cached user as a string, so the check is on its content.
        assertTrue(((String) FileStore.readObject(FrontEngine.userFile)).contains("Bea Ray"));
        assertEquals(email, prefs().getString("USER_EMAIL", ""));
        // The profile list is waited on rather than read at once.
        waitFor(() -> texts(profiles.findViewById(R.id.profiles_listview)).contains("Bea Ray"));
    }

    @Test
    public void signInValidatesAndShowsTheServersAndTheNetworksErrors() throws Exception {
        String email = uniqueEmail("signinwrong");
        account(email, "Cy");
        Activity signIn = launch(SigninActivity.class);
        click(signIn, R.id.signin);
        // With both fields empty, both errors show.
        assertTrue(shows(signIn, R.id.emailError) && shows(signIn, R.id.passError));

        type(signIn, R.id.etEmail, "cy.example.com");
        type(signIn, R.id.etPassword, "123");
        click(signIn, R.id.signin);
        assertTrue(shows(signIn, R.id.emailError));
        // While the email is invalid only the email error shows, though the password is also three
        // characters; the length error appears once the email passes.
        assertFalse(shows(signIn, R.id.passError));

        type(signIn, R.id.etEmail, email);
        click(signIn, R.id.signin);
        assertEquals("Password must be at least 6 characters.", ((TextView) signIn.findViewById(R.id.passError)).getText().toString());
        assertTrue(shows(signIn, R.id.passError));

        type(signIn, R.id.etPassword, "wrong-password");
        click(signIn, R.id.signin);
        // A wrong password shows the server's refusal and writes no userFile.
        waitFor(() -> "Invalid email or password.".equals(dialogMessage()));
        assertFalse(FrontEngine.userFile.exists());

        // With the login post mapped to 500, the generic server message appears instead.
        server.garbled.put("POST user/login", 500);
        type(signIn, R.id.etPassword, PASSWORD);
        click(signIn, R.id.signin);
        waitFor(() -> "There is an error occured on server, please try later.".equals(dialogMessage()));

        goOffline();
        type(signIn, R.id.etPassword, PASSWORD);
        click(signIn, R.id.signin);
        // Offline, the screen shows the network message and starts no screen.
        waitFor(() -> "Please check your network.".equals(dialogMessage()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        String email = uniqueEmail("forgot");
        account(email, "Di");
        Activity signIn = launch(SigninActivity.class);
        click(signIn, R.id.view_forget);
        Activity forgot = follow(signIn);
        assertEquals(ForgetPasswordActivity.class, forgot.getClass());
        type(forgot, R.id.etEmail, email);
        click(forgot, R.id.submit);

        waitFor(() -> ("If an account exists for " + email + ", a link to reset its password has been sent to it.").equals(dialogMessage()));
        // The server holds a recover key for a known email.
        assertNotNull(server.recoverKeys.get(email));
    }

    @Test
    public void forgotPasswordValidatesAndAnswersUnknownEmailsAlike() throws Exception {
        String email = uniqueEmail("forgotunknown");
        Activity forgot = launch(ForgetPasswordActivity.class);
        click(forgot, R.id.submit);
        assertTrue(shows(forgot, R.id.emailError));
        type(forgot, R.id.etEmail, "someone@");
        assertFalse(shows(forgot, R.id.emailError));
        click(forgot, R.id.submit);
        assertTrue(shows(forgot, R.id.emailError));

        type(forgot, R.id.etEmail, email);
        click(forgot, R.id.submit);
        // An unknown email gets the same message as a known one.
        waitFor(() -> ("If an account exists for " + email + ", a link to reset its password has been sent to it.").equals(dialogMessage()));
        // No recover key is stored for the unknown email.
        assertNull(server.recoverKeys.get(email));

        // With server.garbled mapping the recover post to 200, the screen shows "Internal server
        // error" instead of the reset message.
        server.garbled.put("POST user/recover-password", 200);
        click(forgot, R.id.submit);
        waitFor(() -> "Internal server error".equals(dialogMessage()));
    }

    @Test
    public void trackerWithSavedCredentialsSignsInAndOpensProfiles() throws Exception {
        String email = uniqueEmail("trackersignin");
        account(email, "Eve Moss");
        // commit writes the preferences at once, before the tracker tap reads them.
        prefs().edit().putString("USER_EMAIL", email).putString("USER_PASSWORD", PASSWORD).commit();

        // With saved credentials the tracker signs in without a form, goes straight to profiles
        // and writes userFile.
        Activity profiles = follow(tapTracker());
        assertEquals(ProfilesActivity.class, profiles.getClass());
        assertEquals("Eve Moss", FrontEngine.getInstance().getUser().getName());
        assertTrue(FrontEngine.userFile.exists());
        waitFor(() -> texts(profiles.findViewById(R.id.profiles_listview)).contains("Eve Moss"));
    }

    @Test
    public void trackerOfflineUsesTheCachedUserAndARefusedLoginOpensSignUp() throws Exception {
        String email = uniqueEmail("trackeroffline");
        account(email, "Flo Hart");
        prefs().edit().putString("USER_EMAIL", email).putString("USER_PASSWORD", PASSWORD).commit();
        follow(tapTracker());
        int userId = FrontEngine.getInstance().getUser().getUserId();
        // Saved so the online server can be brought back after goOffline.
        String online = FrontEngine.baseApiUrl;

        goOffline();
        // Clearing the in-memory user makes the next tap depend on the cached userFile.
        FrontEngine.getInstance().setUser(null);
        assertEquals(ProfilesActivity.class, follow(tapTracker()).getClass());
        // The same user id shows that the cached user was loaded while offline.
        assertEquals(userId, FrontEngine.getInstance().getUser().getUserId());

        // Both bases are restored, because postRequest builds on postBaseUrl and the instance URLs
        // build on baseApiUrl.
        FrontEngine.baseApiUrl = FrontEngine.postBaseUrl = online;
        prefs().edit().putString("USER_PASSWORD", "changed").commit();
        // A changed saved password makes the online login fail, which leads to the sign-up screen.
        assertEquals(SignUpActivity.class, follow(tapTracker()).getClass());

        // With no cached user and no network, the tap shows the sign-in-again message and clears
        // the saved email.
        FrontEngine.userFile.delete();
        goOffline();
        tapTracker();
        waitFor(() -> "No user data found. Please sign in again.".equals(dialogMessage()));
        assertEquals("", prefs().getString("USER_EMAIL", ""));
    }
}
