/*
 * Runs the screen that adds a new profile. The user types a name, which is capitalized word by
 * word while typing, picks a date of birth in a date-picker dialog and chooses a gender in a
 * spinner. validateForm checks these before buildRequestJson turns them into JSON.
 * ProfileCreateTask posts that JSON off the UI thread; on success it stores the returned profile
 * and opens the immunization screen. A bottom menu disables name editing while it is open, and a
 * scroll, the back key or a tap on mainLayout closes it. The static DatePickerFragment shares the
 * date with the activity through the static fields dobInput, maxDate, selectedDateString and
 * dobDifference.
 */
package com.app.readyvax;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
	EditText nameInput;
	TextView nameLabel, dobLabel, genderLabel;
	private TextView headerName;
	/**
	 * Static so the static DatePickerFragment can read and write it; it holds the date as "dd MMM
	 * yyyy" text, which validateForm and buildRequestJson read back.
	 */
	static TextView dobInput;
	RelativeLayout dobLayout, genderLayout;
	Button addButton;
	TextView nameError, dobError, genderError;
	UserProfile user;
	private TextView actionTitle;
	private ScrollView scrollView;
	private LinearLayout menuLayout, backLayout, mainLayout;
	private BottomLeftMenu bottomMenu;
	Spinner genderSpinner;
	/**
	 * Last character of the previous name text; a space here means the next typed letter starts a
	 * new word.
	 */
	String lastTypedChar = "";
	static Date maxDate;
	/**
	 * Built in onDateSet as year-month-day without zero padding, for example "2020-3-5".
	 */
	static String selectedDateString = "";
	static int dobDifference;
	/**
	 * Always the spinner's first entry; validateForm compares the selection against it to tell
	 * that no gender was chosen.
	 */
	private String genderPlaceholder = "Select gender";
	private ImageView dropDownIcon, calendarIcon;
	GradientDrawable nameBackground, genderBackground;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnew);
		initViews();
	}

	/**
	 * Attaches a watcher that clears the name error on each change and uppercases the first letter
	 * and each letter typed right after a space; a space followed by "s" in "john s" becomes "john
	 * S". The setText calls re-enter onTextChanged, and the guards below stop that from looping.
	 */
	private void capitalizeOnTyping(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().length() > 0) {
					et.setBackgroundResource(R.drawable.bg_primary_line_white);
				}
				nameError.setVisibility(View.GONE);

				String input = s.toString();
				StringBuilder sb = new StringBuilder(input);
				// Text that already equals its uppercase form is left as is; this also ends the
				// re-entrant call after "j" has become "J".
				if (!input.equals(input.toUpperCase())) {
					if (s.toString().length() == 1) {
						sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
						et.setText(sb.toString());
						et.setSelection(et.getText().length());
					} else if (lastTypedChar.equals(" ")) {
						// Updated before setText so the re-entrant call sees a letter rather than
						// a space and does not capitalize a second time.
						lastTypedChar = String.valueOf(input.charAt(input
								.length() - 1));
						int lastSpaceIndex = 0;
						// After the scan, lastSpaceIndex is one past the last space; for "john s"
						// it is 5, the index of "s".
						for (int i = 0; i < input.length(); i++) {
							if (String.valueOf(input.charAt(i)).equals(" ")) {
								lastSpaceIndex = i + 1;
							}
						}
						// a trailing space has no following letter to capitalize
						if (lastSpaceIndex < input.length()) {
							sb.setCharAt(lastSpaceIndex,
									Character.toUpperCase(sb
											.charAt(lastSpaceIndex)));
							et.setText(sb.toString());
							et.setSelection(et.getText().length());
						}
					}
				}
				// Empty text keeps the previous value, so clearing the field does not reset the
				// word-start state.
				if (input.length() != 0) {
					lastTypedChar = String.valueOf(input.charAt(input.length() - 1));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Takes value[0] as the request path and value[1] as the JSON body. Its result is the status
	 * string, which onPostExecute handles only for "success", "errorConnection" and "error".
	 */
	private class ProfileCreateTask extends AsyncTask<String, String, String> {

		String status = "";
		String message = "";
		String errorMessage = "";
		JSONArray arrJson;
		JSONObject jsonObj, dataObj;
		String responseCode = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sharedState.toggleProgressDialog("show", CreateProfileActivity.this);
		}

		@Override
		protected String doInBackground(String... value) {
			// Cleared first, so user is non-null only once a success payload has been parsed.
			user = null;
			String[] customHeader = { "Content-Type", "application/json" };
			HashMap<String, String> response = FrontEngine.getInstance()
					.postRequest(value[0], value[1], customHeader,
							CreateProfileActivity.this);
			status = response.get("status");
			if (status.equals("errorConnection")) {
				message = "Not internet connectivity found";
			} else if (status.equals("error")) {
				// An error body is expected as {"error":{"code":...,"messages":[...]}}; a parse
				// failure here only prints the stack trace and keeps status "error".
				message = response.get("data");
				JSONObject mainJson;
				try {
					mainJson = new JSONObject(message);
					jsonObj = mainJson.getJSONObject("error");
					responseCode = jsonObj.getString("code");
					arrJson = jsonObj.getJSONArray("messages");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				message = response.get("data");
				JSONObject mainJson;
				try {
					// A success body is expected as
					// {"success":{"code","data":{...},"messages":[...]}}; any JSONException turns
					// the result into "error" so no half-built profile is used.
					mainJson = new JSONObject(message);
					jsonObj = mainJson.getJSONObject("success");
					responseCode = jsonObj.getString("code");
					dataObj = jsonObj.getJSONObject("data");
					arrJson = jsonObj.getJSONArray("messages");
					user = new UserProfile(dataObj);
				} catch (JSONException e) {
					e.printStackTrace();
					message = "error";
					status = "error";
					user = null;
				}
			}
			Log.e("status", status);
			Log.e("response", message);
			return status;
		}

		/**
		 * Runs on the UI thread. On success the profile joins the shared profile list and goes to
		 * the next screen as the "user" extra, and this screen finishes so back does not return to
		 * the filled form.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sharedState.toggleProgressDialog("dismiss", CreateProfileActivity.this);
			if (result.equals("success")) {
				FrontEngine.getInstance().getProfileList().addProfile(user);
				Bundle extras = new Bundle();
				extras.putSerializable("user", user);
				startActivityWithTransition(CreateProfileActivity.this,
						ActivityPullUpImmunization.class,
						R.anim.slide_in_right, R.anim.slide_out_left, 0, extras);
				CreateProfileActivity.this.finish();
			} else if (result.equals("errorConnection")) {
				FrontEngine.getInstance().showDialog(
						CreateProfileActivity.this, "Alert",
						"Please check your network.");
			} else if (result.equals("error")) {
				// doInBackground never assigns errorMessage, so this branch shows the generic
				// server message.
				if (!errorMessage.equals("")) {
					FrontEngine.getInstance().showDialog(
							CreateProfileActivity.this, "Alert", errorMessage);
				} else {
					FrontEngine
							.getInstance()
							.showDialog(CreateProfileActivity.this, "Alert",
									"There is an error occured on server, please try later.");
				}
			}
		}

	}

	/**
	 * Converts the shown date from "dd MMM yyyy" to "yyyy-MM-dd" ("05 Mar 2020" becomes
	 * "2020-03-05") and adds the logged-in user's id. A JSONException only prints the stack trace,
	 * and the fields put so far are still returned.
	 */
	private String buildRequestJson() {
		JSONObject json = new JSONObject();
		try {

			json.put("gender", genderSpinner.getSelectedItem());
			json.put("date_of_birth", sharedState.reformatDateInTimeZone(dobInput.getText().toString(),
					"dd MMM yyyy", "yyyy-MM-dd", false));
			json.put("name", nameInput.getText().toString());
			json.put("user_id", FrontEngine.getInstance().getUser().getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Next, or the IME_NULL action sent by a hardware Enter key, hides the keyboard and opens the
	 * date picker through the same onClick path as tapping the field. Returning true consumes the
	 * action.
	 */
	public void setEnterActionListener(final EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
					sharedState.hideKeyboard(editText);
					CreateProfileActivity.this.onClick(dobInput);
					return true;
				}

				return false;
			}
		});
	}

	public void initViews() {
		// Assigned before initMenu so bottomMenu.setActivity receives this activity rather than
		// null.
		activity = CreateProfileActivity.this;
		initMenu();
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);
		headerName = (TextView) findViewById(R.id.name);
		headerName.setTypeface(regularTypeface);
		headerName.setText("Add New Profile");
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		setupScrollListener();
		nameBackground = new GradientDrawable();
		genderBackground = new GradientDrawable();
		user = new UserProfile();
		addButton = (Button) findViewById(R.id.addProfile);
		addButton.setTypeface(regularTypeface);
		addButton.setOnClickListener(this);
		nameLabel = (TextView) findViewById(R.id.txtName);
		nameLabel.setTypeface(boldTypeface);
		dobLabel = (TextView) findViewById(R.id.txtDob);
		dobLabel.setTypeface(boldTypeface);
		genderLabel = (TextView) findViewById(R.id.txtGender);
		genderLabel.setTypeface(boldTypeface);
		nameInput = (EditText) findViewById(R.id.etName);
		setEnterActionListener(nameInput);
		nameInput.setTypeface(regularTypeface);
		dobInput = (TextView) findViewById(R.id.etDob);
		dobInput.setTypeface(regularTypeface);
		nameError = (TextView) findViewById(R.id.nameError);
		nameError.setTypeface(regularTypeface);
		dobError = (TextView) findViewById(R.id.dobError);
		dobError.setTypeface(regularTypeface);
		genderError = (TextView) findViewById(R.id.genderError);
		genderError.setTypeface(regularTypeface);
		dobLayout = (RelativeLayout) findViewById(R.id.dobLay);
		genderLayout = (RelativeLayout) findViewById(R.id.genderLay);
		// Called after nameError is found, because the watcher hides nameError on every change.
		capitalizeOnTyping(nameInput);
		dobInput.setOnClickListener(this);
		genderSpinner = (Spinner) findViewById(R.id.spinner1);
		setupGenderSpinner();
		calendarIcon = (ImageView) findViewById(R.id.calendarIcon);
		calendarIcon.setColorFilter(activity.getResources().getColor(R.color.drop_down), PorterDuff.Mode.SRC_ATOP);
		dropDownIcon = (ImageView) findViewById(R.id.dropDown);
		dropDownIcon.setColorFilter(activity.getResources().getColor(R.color.drop_down), PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * The menu button toggles the bottom menu. Opening shows mainLayout and disables name editing,
	 * and closeBottomMenu undoes both. mainLayout is assigned later in initViews, but the listener
	 * reads it only when clicked.
	 */
	public void initMenu() {
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);
		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
					sharedState.disableEditing(nameInput);
				} else {
					closeBottomMenu();
				}
			}
		});
		actionTitle = (TextView) findViewById(R.id.title);
		actionTitle.setVisibility(View.GONE);
		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Position 0 is the placeholder and is shown in grey. Picking a real gender switches to the
	 * normal text color and clears the gender error, while picking the placeholder again only
	 * makes the text grey once more.
	 */
	public void setupGenderSpinner() {
		List<String> options = new ArrayList<String>();
		options.add(genderPlaceholder);
		options.add("Male");
		options.add("Female");
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.gender_item, options);
		spinnerArrayAdapter
				.setDropDownViewResource(R.layout.gender_item);
		genderSpinner.setAdapter(spinnerArrayAdapter);
		genderSpinner.setSelection(0, true);
		TextView selected = (TextView) genderSpinner.getSelectedView();
		selected.setTextColor(getResources().getColor(
				R.color.color_light_grey_bg));
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView view1 = (TextView) view;
				if (!parent.getItemAtPosition(position).toString()
						.equals(genderPlaceholder)) {
					view1.setTextColor(getResources().getColor(
							R.color.text_color));
					genderLayout
							.setBackgroundResource(R.drawable.bg_primary_line_white);
					genderError.setVisibility(View.GONE);
				} else {
					view1.setTextColor(getResources().getColor(
							R.color.color_light_grey_bg));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Any scroll of the form closes an open bottom menu.
	 */
	public void setupScrollListener() {
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						closeBottomMenu();
					}
				});
	}

	/**
	 * Does nothing when the menu is already closed, so callers need not check first.
	 */
	public void closeBottomMenu() {
		if (bottomMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);
			bottomMenu.close();
			sharedState.enableEditing(nameInput);
		}
	}

	/**
	 * When both name and date are empty, all three fields are marked, even if a gender was chosen.
	 * Otherwise only the first failure in the order name, date, gender is shown. With an empty
	 * name and the placeholder gender, only the name error appears.
	 */
	public boolean validateForm() {
		boolean status = true;
		String name = "";
		String dob = "";
		String gender = "";
		name = name + nameInput.getText().toString();
		dob = dob + dobInput.getText();
		gender = gender + genderSpinner.getSelectedItem().toString();
		if (name.equals("") && dob.equals("")) {
			nameInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			genderLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			nameError.setVisibility(View.VISIBLE);
			dobError.setVisibility(View.VISIBLE);
			genderError.setVisibility(View.VISIBLE);
			status = false;
		} else if (name.equals("")) {
			nameInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			nameError.setVisibility(View.VISIBLE);
			status = false;
		} else if (dob.equals("")) {
			dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			dobError.setVisibility(View.VISIBLE);
			status = false;
		} else if (gender.equals(genderPlaceholder)) {
			genderError.setVisibility(View.VISIBLE);
			genderLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			status = false;
		}
		return status;
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open menu; only a press while it is closed leaves the
		// screen.
		if (bottomMenu.isOpen()) {
			closeBottomMenu();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
			sharedState.hideKeyboard(nameInput);
		}
	}

	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.etDob:
			if (!bottomMenu.isOpen()) {
				sharedState.hideKeyboard(nameInput);
				// Made unclickable so a second tap cannot open another picker; onDateSet and
				// onCancel make it clickable again.
				dobInput.setClickable(false);
				dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white);
				dobError.setVisibility(View.GONE);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			} else {
				closeBottomMenu();
			}
			break;
		case R.id.addProfile:
			sharedState.hideKeyboard(view);
			if (validateForm()) {
				String req = buildRequestJson();
				Log.d("request", req);
				// Run on the thread pool executor with the path "user/sub_profile_create" and the
				// built JSON as body.
				new ProfileCreateTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "user/sub_profile_create",
						req);
			}
			break;
		case R.id.backLay:
			onBackPressed();
			break;
		case R.id.mainLayout:
			closeBottomMenu();
			break;
		}
	}

	/**
	 * The class is static, so it reaches the form through the outer class's static dobInput,
	 * maxDate and related fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		String dateTime = "";
		String displayDate = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String date = dobInput.getText().toString();
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year, month, day;
			// A date already in the field preselects that day: "05 Mar 2020" becomes "2020-03-05",
			// giving year 2020, month 2 (the picker counts months from 0) and day 5.
			if (!date.equals("")) {
				date = sharedState.reformatDateInTimeZone(date, "dd MMM yyyy",
						"yyyy-MM-dd", false);
				String[] arr = date.split("-");
				year = Integer.parseInt(arr[0]);
				month = Integer.parseInt(arr[1]) - 1;
				day = Integer.parseInt(arr[2]);
			} else {
				// The static maxDate is assigned only here, so the upper limit is the moment
				// the picker was first opened on an empty field.
				maxDate = c.getTime();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					this, year, month, day);
			dialog.getDatePicker().setMaxDate(maxDate.getTime());
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// A cancelled picker leaves the date unchanged but must make the field tappable again.
			dobInput.setClickable(true);
		}

		/**
		 * The month arrives counted from 0, hence month + 1. Year 2020, month 2, day 5 gives
		 * "2020-3-5", which is shown as "05 Mar 2020". Today is built the same way so both dates
		 * are parsed from the same format.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			selectedDateString = "";
			selectedDateString = selectedDateString + year + "-" + (month + 1)
					+ "-" + day + "";
			dateTime = selectedDateString + " 00:00:00";
			displayDate = sharedState.reformatDateInTimeZone(selectedDateString,
					"yyyy-MM-dd", "dd MMM yyyy", false);
			dobInput.setText(displayDate);
			dobInput.setClickable(true);

			Date selectedDate = sharedState.parseDate(selectedDateString);
			final Calendar c = Calendar.getInstance();
			String currentDate = "";
			currentDate = c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH) + "";
			Date todayDate = sharedState.parseDate(currentDate);
			// dobDifference is the age in years between the chosen day and today.
			dobDifference = sharedState.ageInYears(selectedDate, todayDate);
		}
	}
}
