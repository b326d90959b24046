/*
 * Robolectric tests of the MainActivity topic grid and its share buttons. grid sets the static
 * role index and then launches, so the role must be set before each launch. tiles reads the
 * VaccineDetail names from the grid adapter, and opened taps every tile and records which activity
 * each tap started. The share tests click the fb and twitter views, then check the toast, the
 * selected state and the grey drawable that marks a finished share. The last test first installs a
 * package named com.twitter.android in the shadow package manager, which sends the click down the
 * compose-intent path instead of the in-app dialog.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.app.readyvax.adversevent.AdversEventImmunizationActivity;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic grid for each role, and sharing. */
public class MainActivityTest extends AppTest {

    /**
     * Writes FrontEngine.selectedRoleIndex before launch because MainActivity builds its grid from
     * it: in these tests 0 yields the patient tiles and 1 the provider tiles.
     */
    static MainActivity grid(int role) {
        FrontEngine.selectedRoleIndex = role;
        return launch(MainActivity.class);
    }

    static List<String> tiles(MainActivity main) {
        ListAdapter adapter = ((GridView) main.findViewById(R.id.listview)).getAdapter();
        List<String> tiles = new ArrayList<>();
        // Names may hold line breaks, and each newline becomes a space, so a name "A\nB" compares
        // as "A B".
        for (int i = 0; i < adapter.getCount(); i++)
            tiles.add(((VaccineDetail) adapter.getItem(i)).getName().replace('\n', ' '));
        return tiles;
    }

    /** Taps each tile and returns the screen it starts with its "type" extra, if any. */
    static List<String> opened(MainActivity main) {
        GridView grid = main.findViewById(R.id.listview);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // performItemClick with a null view still runs the grid's item click listener for
            // position i, passing the position as the id too.
            grid.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each tap's intent is read
            // before the next tap and the list keeps tile order.
            Intent next = shadowOf(main).getNextStartedActivity();
            // Drops everything up to the last dot and appends the type extra when present: a tap
            // starting CommonQuestionsActivity with type 1 is recorded as "CommonQuestionsActivity
            // 1".
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (next.hasExtra("type") ? " " + next.getIntExtra("type", -1) : ""));
        }
        return opened;
    }

    @Test
    public void eachRoleSeesItsTilesAndEachTileOpensItsScreen() {
        MainActivity patient = grid(0);
        assertEquals(Arrays.asList("VACCINES & DISEASES", "ALERTS & UPDATES", "PERSONAL IMMUNIZATION TRACKER",
                "COMMON QUESTIONS", "RESOURCE INFORMATION"), tiles(patient));
        // The last two patient tiles open the same activity and differ only by type, 0 for common
        // questions and 1 for resource information.
        assertEquals(Arrays.asList("VaccineDiseaseActivity", "AlertsActivity", "SignUpActivity",
                "CommonQuestionsActivity 0", "CommonQuestionsActivity 1"), opened(patient));

        MainActivity provider = grid(1);
        assertEquals(Arrays.asList("VACCINES & DISEASES", "ALERTS & UPDATES", "COMMON QUESTIONS",
                "RESOURCE INFORMATION", "ADVERSE EVENT"), tiles(provider));
        // Only the fifth provider tile's screen is checked; opening it must also set
        // adverseEventActive on the FrontEngine singleton.
        assertEquals(AdversEventImmunizationActivity.class.getSimpleName() + " 1", opened(provider).get(4));
        assertTrue(FrontEngine.getInstance().adverseEventActive);
    }

    @Test
    public void facebookShareEndsSharedWithTheButtonMarked() {
        MainActivity main = grid(0);
        // The share completes within performClick, since the toast and marked state are checked
        // with no wait.
        main.findViewById(R.id.fb).performClick();

        assertEquals("Shared Successfully.", ShadowToast.getTextOfLatestToast());
        ImageView shared = main.findViewById(R.id.fb);
        assertTrue(shared.isSelected());
        // getCurrent returns the drawable for the view's present state, which must be a
        // ColorDrawable of the light grey background color.
        assertEquals(main.getColor(R.color.color_light_grey_bg), ((ColorDrawable) shared.getDrawable().getCurrent()).getColor());
    }

    @Test
    public void twitterShareWithoutTheAppSignsInAndTweetsFromTheDialog() {
        MainActivity main = grid(0);
        ImageView twitter = main.findViewById(R.id.twitter);
        int[] at = new int[2];
        twitter.getLocationInWindow(at);
        // The twitter view's right edge in window coordinates must not pass the decor view's
        // width, so the button is fully on screen.
        assertTrue(at[0] + twitter.getWidth() <= main.getWindow().getDecorView().getWidth());
        // No package named com.twitter.android is installed here, so the click opens a dialog
        // rather than starting an activity.
        twitter.performClick();

        EditText message = ShadowDialog.getLatestDialog().findViewById(R.id.twitter_message);
        assertEquals("#ReadyVax " + main.getString(R.string.your_uo_to_date_source_of_vaccine_information), message.getText().toString());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.twitter_tweet_button)).performClick();

        assertEquals("Shared Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(twitter.isSelected());
        assertEquals(main.getColor(R.color.color_light_grey_bg), ((ColorDrawable) twitter.getDrawable().getCurrent()).getColor());
        // Sharing one way leaves the fb view unselected, so each button's mark is kept separately.
        assertFalse(main.findViewById(R.id.fb).isSelected());
        // Pressing the tweet button must also dismiss the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twitterShareWithTheAppComposesThereAndReportsItsResult() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing the package before launch makes the click call startActivityForResult with an
        // intent bound to that package.
        shadowOf(app().getPackageManager()).installPackage(twitter);
        MainActivity main = grid(0);
        main.findViewById(R.id.twitter).performClick();

        Intent compose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", compose.getPackage());
        // Unlike the dialog text, the compose text joins title_share and description_share with a
        // newline.
        assertEquals("#ReadyVax " + main.getString(R.string.title_share) + "\n" + main.getString(R.string.description_share),
                compose.getStringExtra(Intent.EXTRA_TEXT));
        // A canceled result must show no toast, so cancel is sent first while no toast exists;
        // only RESULT_OK then reports success.
        shadowOf(main).receiveResult(compose, Activity.RESULT_CANCELED, null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(compose, Activity.RESULT_OK, null);
        assertEquals("Shared Successfully.", ShadowToast.getTextOfLatestToast());
    }
}
