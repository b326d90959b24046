/*
 * Drives the adverse-event flow of the non-patient roles screen by screen under Robolectric. Each
 * test launches or reaches a screen and taps its views, then uses follow to start whatever that
 * screen started next. It then checks the text shown, the latest dialog's message, or what
 * FrontEngine now holds. The helpers at the bottom build on each other: picker opens the vaccine
 * list on its first six rows, and times reaches the date-time screen through picker and the info
 * screen. pick fills one time row through the selection screen's dialogs, and row and label scroll
 * a holder into existence before reading it. Failures are made by goOffline or by server.garbled.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.readyvax.adversevent.AdversEventImmunizationActivity;
import com.app.readyvax.adversevent.AdversEventImmunoDeficiencyActivity;
import com.app.readyvax.adversevent.AdversEventSuggestionActivity;
import com.app.readyvax.adversevent.AdversEventVaccineActivity;
import com.app.readyvax.adversevent.AdversEventVaccineTimeActivity;
import com.app.readyvax.adversevent.SideEffectActivity;
import com.app.readyvax.dialog.AdverseEventDialog;
import com.app.readyvax.dialog.MessageDialog;
import com.app.readyvax.model.Answer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The adverse-event check of the non-patient roles. */
public class AdverseEventTest extends AppTest {

    @Test
    public void disclaimerThenYesOpensSideEffectsAndNoTheInformation() throws Exception {
        // Role index 1 is a non-patient role; its grid's last tile, found from getCount rather
        // than a fixed position, starts the adverse-event question.
        FrontEngine.selectedRoleIndex = 1;
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.listview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Activity question = follow(main);

        // The disclaimer dialog appears only after its text arrives, so the looper is idled until
        // it is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdverseEventDialog);
        assertTrue(dialogMessage().startsWith("The adverse event tool"));
        // The disclaimer is also written to its cache file, which the offline test below reads
        // back.
        assertTrue(FrontEngine.disclaimerFile.exists());
        // Yes and No are tapped on the same question screen; each follow consumes one started
        // intent, so the two destinations are checked separately.
        question.findViewById(R.id.yes).performClick();
        assertEquals(SideEffectActivity.class, follow(question).getClass());
        question.findViewById(R.id.no).performClick();
        assertTrue(shows(follow(question), app().getString(R.string.advers_event_info)));
        // No both starts the information screen and finishes the question, so Back cannot return
        // to it.
        assertTrue(question.isFinishing());
    }

    @Test
    public void offlineTheCachedDisclaimerShows() throws Exception {
        // The flag is set directly because this test skips the main grid that would set it.
        FrontEngine.getInstance().adverseEventActive = true;
        Intent intent = new Intent(app(), AdversEventImmunizationActivity.class).putExtra("type", 1);
        launch(AdversEventImmunizationActivity.class, intent);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdverseEventDialog);
        // Keeping the first dialog lets the second wait require a new instance, so the dialog from
        // the online launch cannot pass the offline check.
        Dialog online = ShadowDialog.getLatestDialog();
        goOffline();

        launch(AdversEventImmunizationActivity.class, intent);
        waitFor(() -> ShadowDialog.getLatestDialog() != online && ShadowDialog.getLatestDialog() instanceof AdverseEventDialog);
        assertTrue(dialogMessage().startsWith("The adverse event tool"));
    }

    @Test
    public void sideEffectsPageOnScrollAndDetailStepsRoute() throws Exception {
        FrontEngine.getInstance().adverseEventActive = true;
        SideEffectActivity list = launch(SideEffectActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        // The first page holds six rows; the swipe loads the next page, and 8 rows with
        // isLoadScrolling false means that page arrived and its loading row is gone.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        swipeUp(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 8 && !list.isLoadScrolling);
        assertEquals("Febrile seizure", label(rows, 7));

        // Position 4 is the Rash row; its No button starts a screen whose id extra is "5", traced
        // from this row.
        row(rows, 4).findViewById(R.id.itemLay).performClick();
        Activity detail = follow(list);
        assertTrue(shows(detail, "Rash"));
        detail.findViewById(R.id.no).performClick();
        assertEquals("5", follow(detail).getIntent().getStringExtra("id"));
        // Yes leads to a sub-question whose No goes on to the vaccine picker and whose Yes ends on
        // the inconsistency text.
        detail.findViewById(R.id.yes).performClick();
        Activity sub = follow(detail);
        sub.findViewById(R.id.no).performClick();
        assertEquals(AdversEventVaccineActivity.class, follow(sub).getClass());
        sub.findViewById(R.id.yes).performClick();
        assertTrue(shows(follow(sub), app().getString(R.string.inconsistence_desc)));
    }

    /** A later page that is unreadable, then one that can't be reached, leaves no loading row behind. */
    @Test
    public void aLaterPageThatFailsLeavesNoLoadingRow() throws Exception {
        // Both lists are opened first and wait for their first six rows, so only the later page
        // fails.
        AdversEventVaccineActivity picker = picker("5");
        SideEffectActivity sideEffects = launch(SideEffectActivity.class);
        RecyclerView vaccines = picker.findViewById(R.id.list), rows = sideEffects.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        // Keys are "METHOD path"; these two calls get an unreadable body with status 200 when the
        // next page is requested.
        server.garbled.put("GET adversevaccine/list", 200);
        server.garbled.put("GET sideeffect/list", 200);
        swipeUp(vaccines);
        waitFor(() -> !picker.isLoadingMore);
        swipeUp(rows);
        waitFor(() -> !sideEffects.isLoadScrolling);
        // The counts stay at 6, so neither list kept a loading row after the failed page.
        assertEquals(Arrays.asList(6, 6), Arrays.asList(vaccines.getAdapter().getItemCount(), rows.getAdapter().getItemCount()));

        goOffline();
        // A fresh engine drops what the old one held, so adverseEventActive must be set again
        // before swiping.
        FrontEngine.instance = new FrontEngine();
        FrontEngine.getInstance().adverseEventActive = true;
        swipeUp(vaccines);
        waitFor(() -> !picker.isLoadingMore);
        swipeUp(rows);
        waitFor(() -> !sideEffects.isLoadScrolling);
        // An unreachable server must also leave both lists at six rows.
        assertEquals(Arrays.asList(6, 6), Arrays.asList(vaccines.getAdapter().getItemCount(), rows.getAdapter().getItemCount()));
    }

    @Test
    public void vaccinesPageOnScrollAndALinkedOneIsConsistent() throws Exception {
        AdversEventVaccineActivity picker = picker("1");
        RecyclerView rows = picker.findViewById(R.id.list);
        swipeUp(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 8 && !picker.isLoadingMore);
        // Position 6 is on the second page, which is why the swipe comes first.
        assertEquals("Pneumococcal conjugate (PCV)", label(rows, 6));

        // Selecting the row and continuing with side effect "1" reaches the info screen that shows
        // screen_9_desc.
        row(rows, 6).findViewById(R.id.itemLay).performClick();
        picker.findViewById(R.id.continueButton).performClick();
        Activity info = follow(picker);
        assertTrue(shows(info, app().getString(R.string.screen_9_desc)));
        // Each answer is flattened to "id text" so the whole ordered result list is compared at
        // once: the chosen vaccine keeps its id 7 and the other entries carry negative ids.
        List<String> texts = new ArrayList<>();
        for (Answer answer : FrontEngine.getInstance().getResultList())
            texts.add(answer.getId() + " " + answer.getText());
        assertEquals(Arrays.asList("-2 Vaccines given", "7 Pneumococcal conjugate (PCV)", "-3 Side effect", "-4 Fever"), texts);
        // The engine keeps the side effect id the picker was opened with.
        assertEquals("1", FrontEngine.getInstance().sideEffectId);
        info.findViewById(R.id.backToMain).performClick();
        assertEquals(AdversEventVaccineTimeActivity.class, follow(info).getClass());
    }

    @Test
    public void anUnlinkedVaccineIsInconsistentAndNoneIsRefused() throws Exception {
        AdversEventVaccineActivity picker = picker("5");
        // Continuing with no row selected shows a message dialog and starts nothing.
        picker.findViewById(R.id.continueButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Please select a vaccine.", dialogMessage());

        // Row 3 is not linked to side effect "5", so the next screen shows screen_10_dec.
        row(picker.findViewById(R.id.list), 3).findViewById(R.id.itemLay).performClick();
        picker.findViewById(R.id.continueButton).performClick();
        assertTrue(shows(follow(picker), app().getString(R.string.screen_10_dec)));
    }

    @Test
    public void offlineTheListsSayWhy() throws Exception {
        // Going offline and replacing the engine before any screen opens leaves nothing cached to
        // fall back on.
        goOffline();
        FrontEngine.instance = new FrontEngine();
        FrontEngine.getInstance().adverseEventActive = true;
        SideEffectActivity list = launch(SideEffectActivity.class);
        // The side effect list reports the failure inline, while the vaccine picker reports it
        // through a message dialog.
        waitFor(() -> shows(list, "Please connect with internet!"));
        launch(AdversEventVaccineActivity.class, new Intent(app(), AdversEventVaccineActivity.class).putExtra("id", "5"));
        waitFor(() -> app().getString(R.string.dgts__network_error).equals(dialogMessage()));
    }

    @Test
    public void timesAreRequiredAndWithinTheWindowLeadToTheSuggestions() throws Exception {
        Activity times = times();
        // With no time rows filled in, Continue is refused.
        times.findViewById(R.id.continueButton).performClick();
        assertEquals("Please enter all date & time", dialogMessage());

        // daysAgo(-1, 9) is tomorrow at 9:05; a future time shows dateError on the selection
        // screen, which pick returns for this check.
        Activity select = pick(times, 1, daysAgo(-1, 9));
        assertEquals(View.VISIBLE, select.findViewById(R.id.dateError).getVisibility());
        // Only row 1 is filled (20 days ago, 9:05); row 3 is still empty, so Continue is still
        // refused.
        pick(times, 1, daysAgo(20, 9));
        times.findViewById(R.id.continueButton).performClick();
        assertEquals("Please enter all date & time", dialogMessage());
        // Row 3 at 10 days ago, 21:05, is ten and a half days after row 1, inside the window, so
        // Continue leads to the suggestions.
        pick(times, 3, daysAgo(10, 21));
        times.findViewById(R.id.continueButton).performClick();

        Activity suggestion = follow(times);
        assertEquals(AdversEventSuggestionActivity.class, suggestion.getClass());
        suggestion.findViewById(R.id.itemLay1).performClick();
        // Each suggestion item starts a web screen; only the WEBVIEW_URL extra of the started
        // intent is compared.
        assertEquals("http://www.hrsa.gov/vaccinecompensation/", shadowOf(suggestion).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
        suggestion.findViewById(R.id.itemLay2).performClick();
        assertEquals("https://vaers.hhs.gov/index", shadowOf(suggestion).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void unreadableRepliesShowAnErrorInsteadOfCrashing() throws Exception {
        // An unreadable consistency reply with status 200 must end in the error dialog, not a
        // crash.
        server.garbled.put("POST sideeffectvaccines/consistancedata", 200);
        AdversEventVaccineActivity picker = picker("5");
        row(picker.findViewById(R.id.list), 1).findViewById(R.id.itemLay).performClick();
        picker.findViewById(R.id.continueButton).performClick();
        waitFor(() -> "Internal server error.".equals(dialogMessage()));

        // The garbling is cleared before times() because that helper goes through the same
        // consistency call.
        server.garbled.clear();
        Activity times = times();
        pick(times, 1, daysAgo(20, 9));
        pick(times, 3, daysAgo(10, 21));
        for (int status : new int[]{200, 500}) {
            // Dismissing first means the wait can be met only by a dialog shown after this tap,
            // not by the previous identical error.
            ShadowDialog.getLatestDialog().dismiss();
            server.garbled.put("POST sideeffectvaccines/consistancenewintime", status);
            times.findViewById(R.id.continueButton).performClick();
            waitFor(() -> "Internal server error.".equals(dialogMessage()));
        }
    }

    /** A heading bound into a holder that showed a time row, as the list recycles it, is not tappable. */
    @Test
    public void aHeadingInARecycledTimeRowOpensNothing() throws Exception {
        // The cast gives access to the adapter field used to rebind a holder by hand.
        AdversEventVaccineTimeActivity times = (AdversEventVaccineTimeActivity) times();
        View timeRow = row(times.findViewById(R.id.list), 1);
        RecyclerView.ViewHolder holder = ((RecyclerView) times.findViewById(R.id.list)).getChildViewHolder(timeRow);
        // Rebinding position 0, a heading, into the holder of row 1 imitates recycling; a click on
        // it must then start no screen.
        times.adapter.bindViewHolder(holder, 0);
        timeRow.performClick();
        assertNull(shadowOf(times).getNextStartedActivity());
    }

    /** 9 PM on one day to 9 AM seven days later is six and a half days: before MMR's 7-14 day window. */
    @Test
    public void timesOutsideTheWindowAskAboutImmunodeficiency() throws Exception {
        Activity times = times();
        // 21:05 twenty days ago to 9:05 thirteen days ago is six and a half days, traced in the
        // note above.
        pick(times, 1, daysAgo(20, 21));
        pick(times, 3, daysAgo(13, 9));
        times.findViewById(R.id.continueButton).performClick();

        Activity question = follow(times);
        assertEquals(AdversEventImmunoDeficiencyActivity.class, question.getClass());
        // Continue with nothing selected starts the screen14 screen; after a row is selected,
        // Continue leads to the suggestions.
        question.findViewById(R.id.continueButton).performClick();
        assertTrue(shows(follow(question), app().getString(R.string.screen14)));
        row(question.findViewById(R.id.list), 0).findViewById(R.id.itemLay).performClick();
        question.findViewById(R.id.continueButton).performClick();
        assertEquals(AdversEventSuggestionActivity.class, follow(question).getClass());
    }

    /** The vaccine picker as SideEffectDetailActivity opens it, with its first page shown. */
    static AdversEventVaccineActivity picker(String sideEffectId) throws Exception {
        FrontEngine.getInstance().adverseEventActive = true;
        AdversEventVaccineActivity picker = launch(AdversEventVaccineActivity.class,
                new Intent(app(), AdversEventVaccineActivity.class).putExtra("name", "").putExtra("id", sideEffectId));
        RecyclerView rows = picker.findViewById(R.id.list);
        // Callers may rely on the first page of six rows being bound when this returns.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        return picker;
    }

    /** The times screen after Rash and MMR were found consistent, reached through the app's screens. */
    static Activity times() throws Exception {
        AdversEventVaccineActivity picker = picker("5");
        // Row 1 with side effect "5" is the consistent pair, so Continue reaches the info screen
        // and its button reaches the times screen.
        row(picker.findViewById(R.id.list), 1).findViewById(R.id.itemLay).performClick();
        picker.findViewById(R.id.continueButton).performClick();
        Activity info = follow(picker);
        info.findViewById(R.id.backToMain).performClick();
        return follow(info);
    }

    /**
     * Negative days give a future date. The minute is fixed at 5, so two results differ only by
     * the day and hour given; seconds and milliseconds still come from now. For example,
     * daysAgo(20, 9) is twenty days back at 9:05.
     */
    static Calendar daysAgo(int days, int hour) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -days);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, 5);
        return when;
    }

    /** Taps the row, sets the date and time through SelectTimeActivity's pickers and taps OK. */
    static Activity pick(Activity times, int position, Calendar when) throws Exception {
        // Tapping a time row starts the selection screen, where both dialogs are filled before OK
        // sends the value back.
        row(times.findViewById(R.id.list), position).performClick();
        Activity select = follow(times);
        select.findViewById(R.id.dateLay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
        // unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select.findViewById(R.id.timeLay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The selection screen is returned so callers can check its error view after OK.
        select.findViewById(R.id.okBtn).performClick();
        return select;
    }

    static boolean shows(Activity screen, String text) {
        // The text must equal a visible TextView's whole text; substrings do not match.
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    static String label(RecyclerView list, int position) throws Exception {
        return ((TextView) row(list, position).findViewById(R.id.user_role_item_title)).getText().toString();
    }

    /** A finger's swipe up the list, ending in the idle state that the scroll listeners wait for. */
    static void swipeUp(RecyclerView list) throws Exception {
        long time = SystemClock.uptimeMillis();
        // The gesture starts 5 px above the list's bottom at its horizontal centre and moves up
        // 100 px per step.
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}})
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * step[1], step[0], x, bottom - 100 * step[1], 0));
        // The paging listeners act when scrolling settles, so callers wait only after the list
        // reports idle.
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    static View row(RecyclerView list, int position) throws Exception {
        // scrollToPosition is repeated inside the condition because the holder exists only after
        // the looper idles and layout runs.
        waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again because the one the lambda found is not kept.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
