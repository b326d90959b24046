/*
 * Lets the user pick a date and a time for one entry of FrontEngine's result list, chosen by the
 * "position" extra, and stores them as that entry's note. The pickers are static nested
 * DialogFragments, so the views, the chosen strings and the current date and time are static
 * fields the pickers reach without an activity instance. initDateTime fills those fields with the
 * current date and time. These values are the pickers' starting point and the upper bound a picked
 * date is checked against. OK writes "selectedDate selectedTime" as the note unless the date was
 * rejected, then leaves through onBackPressed.
 */
package com.app.readyvax.adversevent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.Answer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectTimeActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    /**
     * Static so the nested picker fragments can update them; initViews reassigns them for each new
     * activity instance.
     */
    private static TextView dateText, dateErrorView;
    private static TextView timeText, timeErrorView;
    private static LinearLayout dateLayout, timeLayout;
    private LinearLayout backLayout;
    public List<Answer> vaccines;
    public Answer vaccine;
    private BottomLeftMenu bottomLeftMenu;
    private LinearLayout mainLayout, menuLayout;
    /**
     * Shared by the screen and the pickers. Being static, they carry over from an earlier instance
     * until initDateTime overwrites them on create.
     */
    public static String selectedTime = "",selectedDate="";
    /**
     * Month is 0-based as Calendar returns it. The pickers open on these values, and onDateSet
     * compares picked dates against them.
     */
    static int year, month, day, hour, minute;

    public String statusText = "";
    private boolean flag = false;

    private TextView titleView, nameView,selectDateHead,selectTimeHead;
    private TextView okButton;
    private Activity activity;
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        this.setContentView(R.layout.activity_select_time);
        initViews();
    }

    public void initViews() {
        activity = this;
        // activity is set first because initMenu passes it to the bottom menu.
        initMenu();

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);


        this.bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        this.bottomLeftMenu.close();
        this.bottomLeftMenu.setActivity(activity);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);

        okButton = (TextView) findViewById(R.id.okBtn);
        okButton.setTypeface(regularTypeface);
        okButton.setOnClickListener(this);

        selectDateHead = (TextView)findViewById(R.id.selectDateTextHead);
        selectDateHead.setTypeface(boldTypeface);

        selectTimeHead = (TextView)findViewById(R.id.selectTimeTextHead);
        selectTimeHead.setTypeface(boldTypeface);

        timeText = (TextView) findViewById(R.id.selectTime);
        timeText.setTypeface(regularTypeface);

        dateText = (TextView) findViewById(R.id.selectDate);
        dateText.setTypeface(regularTypeface);

        // Must run after dateText and timeText are found, since it writes into both.
        initDateTime();

        dateErrorView = (TextView) findViewById(R.id.dateError);
        dateErrorView.setTypeface(regularTypeface);

        timeErrorView = (TextView) findViewById(R.id.timeError);
        timeErrorView.setTypeface(regularTypeface);

        dateLayout = (LinearLayout) findViewById(R.id.dateLay);
        dateLayout.setOnClickListener(this);

        timeLayout = (LinearLayout) findViewById(R.id.timeLay);
        timeLayout.setOnClickListener(this);

        // getExtras() must be non-null here. Bundle.getInt returns 0 when "position" is absent,
        // and an index outside the list makes vaccines.get throw.
        position = getIntent().getExtras().getInt("position");
        vaccines = FrontEngine.getInstance().getResultList();
        vaccine = vaccines.get(position);
        // When the entry has no text, the heading keeps its layout text.
        if (vaccine.getText() != null && !vaccine.getText().equals(""))
            nameView.setText(vaccine.getText()+" Details");
    }

    public void initMenu() {
        this.bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        this.bottomLeftMenu.close();
        this.bottomLeftMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mainLayout only at click time, after initViews has assigned
                // it.
                if (!bottomLeftMenu.isOpen()) {
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomLeftMenu.open();
                } else {
                    closeMenu();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(regularTypeface);
        titleView.setVisibility(View.GONE);

        this.backLayout = (LinearLayout) findViewById(R.id.backLay);
        this.backLayout.setOnClickListener(this);
    }


    /**
     * For Calendar month 2, day 4, the date shows as "3/4/<year>". Hour 21, minute 5 builds
     * "21:5", which parses as 21:05. That gives selectedTime and the label "09:05 PM".
     */
    public void initDateTime() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The label gets a trailing space that selectedDate lacks; the note is built from
        // selectedDate.
        dateText.setText(((month + 1) + "/" + (day) + "/" + (year)) + " ");
        selectedDate=month + 1 + "/" + (day) + "/" + (year)+"";

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        String timeInString = hour + ":" + minute;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = sdf.parse(timeInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // selectedTime and the label use the same 12-hour pattern, so the note and the screen show
        // the same text.
        selectedTime=new SimpleDateFormat("hh:mm aa").format(date);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
        timeText.setText(formatter.format(date));
    }

    /**
     * Called by the date picker for an accepted date. It clears the error look and stores the date
     * as month+1/day/year, so month 11, day 31 gives "12/31/<year>".
     */
    public static void showValidDate(int month, int day, int year) {
        dateLayout.setBackgroundResource(R.drawable.firld_curve);
        dateErrorView.setVisibility(View.GONE);
        selectedDate = (month + 1) + "/" + (day) + "/" + (year);
        dateText.setText(selectedDate);
    }

    /**
     * An invalid date is still kept in selectedDate and shown, marked by the error text and the
     * error background; OK does not put it in the note.
     */
    public static void showInvalidDate(int month, int day, int year) {
        dateErrorView.setVisibility(View.VISIBLE);
        dateLayout.setBackgroundResource(R.drawable.firld_curve_error);
        dateErrorView.setText("Please select valid date");
        selectedDate = (month + 1) + "/" + (day) + "/" + (year);
        dateText.setText(selectedDate);
    }

    /**
     * Always opens on today's values from initDateTime, because onDateSet changes only its own
     * parameters, not the static year, month and day.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        // Only today or an earlier date counts as valid
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // With today as month 5, day 10 of year Y: any earlier year passes; Y with month 4,
            // day 30 passes because the month is earlier; Y with month 5, day 12 fails the last
            // clause because 12 > 10; any later year fails.
            if (year < SelectTimeActivity.year || (year <= SelectTimeActivity.year && month <= SelectTimeActivity.month && day <= day
                    && (year != SelectTimeActivity.year || month <= SelectTimeActivity.month)
                    && (year != SelectTimeActivity.year || month != SelectTimeActivity.month || day <= SelectTimeActivity.day))) {
                showValidDate(month, day, year);

            } else {
                showInvalidDate(month, day, year);

            }

        }
    }

    /**
     * Opens in 12-hour mode on the hour and minute from initDateTime; onTimeSet does not change
     * those static fields.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), this, hour, minute, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Every time is accepted, so the time error look is always cleared.
            timeLayout.setBackgroundResource(R.drawable.firld_curve);
            timeErrorView.setVisibility(View.GONE);
            // The same parse-and-format as initDateTime. For example, 0:7 becomes selectedTime
            // and the label "12:07 AM".
            String timeInString = hourOfDay + ":" + minute;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = null;
            try {
                date = sdf.parse(timeInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
            selectedTime=new SimpleDateFormat("hh:mm aa").format(date);
            timeText.setText(formatter.format(date));
        }
    }


    public void closeMenu() {
        if (bottomLeftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomLeftMenu.close();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open menu; otherwise the screen closes with a
        // slide-to-the-right transition.
        if (bottomLeftMenu.isOpen())
            closeMenu();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainLayout:
                closeMenu();
                break;
            case R.id.okBtn:
                // The note joins the shared date and time strings with a space. Leaving through
                // onBackPressed returns to the list screen; a rejected date stays here.
                if (dateErrorView.getVisibility() == View.VISIBLE)
                    break;
                vaccine.setNote(selectedDate+" "+selectedTime);
                // setNote has already changed the entry; set puts the same object back at its
                // index.
                vaccines.set(position, vaccine);
                onBackPressed();
                break;
            case R.id.backLay:
                // Back leaves without writing the note, so the entry keeps its old value.
                onBackPressed();
                break;
            case R.id.dateLay:
                // Each tap builds a new picker fragment; the tag only names it in the fragment
                // manager.
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.timeLay:
                DialogFragment timePicker = new TimePickerFragment();
                timePicker.show(getSupportFragmentManager(), "timePicker");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning here after the flag has been turned off closes
        // this screen too.
        if (!FrontEngine.getInstance().adverseEventActive)
            finish();
    }
}
