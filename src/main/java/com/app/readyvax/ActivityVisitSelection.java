/*
 * Lists the schedule's age ranges, asks for a vaccine group through VaccineSelectionDialog, and
 * hands the matching entries to the next screen under request code 102. The user and schedule
 * fields are set once in onCreate and then read by the click handler, openRecommended and
 * onActivityResult. The schedule is the one full list whose taken flags are updated when a save
 * comes back. It is then put back into FrontEngine, so later screens see the merged flags.
 */
package com.app.readyvax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.adapter.AgeAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.dialog.VaccineSelectionDialog;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.model.VaccineSchedule;
import com.app.readyvax.model.VaccineItem;

/**
 * Visit selection: the age ranges of the profile's schedule (the "data" extra, else FrontEngine's
 * current schedule). A range offers its vaccine groups; a group opens ActivityVaccineRecommended
 * with that range's entries of that group. A save there is passed back to the caller as
 * RESULT_OK, so the records screen fetches the schedule again.
 */
public class ActivityVisitSelection extends BaseActionBarFragmentActivity implements View.OnClickListener {
    UserProfile user;
    VaccineSchedule schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_selection);
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced, so the intent must carry extras, and "user" must be among
        // them because the click handler reads it.
        user = (UserProfile) extras.getSerializable("user");
        // With no "data" extra the shared schedule is used directly, so flag updates in
        // onActivityResult change the same object FrontEngine already holds.
        schedule = extras.containsKey("data") ? (VaccineSchedule) extras.getSerializable("data") : FrontEngine.getInstance().getVaccineSchedule();
        findViewById(R.id.backLay).setOnClickListener(this);
        ((TextView) findViewById(R.id.name)).setTypeface(regularTypeface);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new AgeAdapter(this, schedule == null ? null : schedule.getAgeRanges()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adults are offered the three groups, others two.
                new VaccineSelectionDialog(ActivityVisitSelection.this, schedule.getAgeRanges().get(position),
                        user.getSubProfileIsAdult() == 1 ? 1 : 0, new VaccineSelectionDialog.SelectionListener() {
                    @Override
                    public void onSelect(Object title, int type) {
                        openRecommended((String) title, type);
                    }
                }).show();
            }
        });
    }

    /**
     * type is the group, matching VaccineItem.getRecommendation(): 0, 1 or 2.
     */
    void openRecommended(String ageRange, int type) {
        // Builds a fresh schedule holding only the entries whose age range text equals ageRange
        // exactly and whose recommendation equals type. For example, with type 1 an entry of the
        // same range with recommendation 0 is left out.
        VaccineSchedule group = new VaccineSchedule();
        group.reset();
        for (VaccineItem entry : schedule.getVaccineRange()) {
            if (entry.getAgeRange().equals(ageRange) && entry.getRecommendation() == type)
                group.getVaccineRange().add(entry);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putSerializable("data", group);
        bundle.putString("model", ageRange);
        bundle.putInt("type", type);
        // Request code 102 is not checked in onActivityResult, so any RESULT_OK result runs the
        // merge.
        startActivityForResultWithTransition(this, ActivityVaccineRecommended.class, R.anim.slide_in_right,
                R.anim.slide_out_left, 0, 102, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel nothing changes, so the caller gets RESULT_CANCELED unless an earlier save
        // already set RESULT_OK.
        if (resultCode == RESULT_OK) {
            // The saved group's taken flags, which ActivityVaccineRecommended left in FrontEngine.
            for (VaccineItem saved : FrontEngine.getInstance().getVaccineSchedule().getVaccineRange()) {
                // Flags are copied by vaccine id. A saved entry with id 7 and taken true sets
                // taken true on every schedule entry with id 7, whatever its age range.
                for (VaccineItem entry : schedule.getVaccineRange()) {
                    if (entry.getVaccineId() == saved.getVaccineId())
                        entry.setTaken(saved.isTaken());
                }
            }
            // The full schedule replaces the saved group in FrontEngine, so the group the next
            // screen left there is not kept.
            FrontEngine.getInstance().setVaccineSchedule(schedule);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only backLay has this listener, so every click goes back.
        onBackPressed();
    }
}
