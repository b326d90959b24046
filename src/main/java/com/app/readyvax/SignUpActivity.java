/*
 * Runs the sign-up screen: initViews wires the form, the side menu and the date picker, and the
 * Sign Up tap in onClick runs validateForm, then buildSignUpJson, then a SignUpTask posted to
 * "user/signup". Per-field TextWatchers and the gender listener clear error markers as the user
 * corrects input, and validateForm sets them again. The static dobInput, dobErrorText,
 * selectedDate, maxDate and dobDifference are shared with the static DatePickerFragment so it can
 * reach the form. SignUpTask posts off the main thread, stores the returned user and login fields,
 * and onPostExecute either moves on to ActivityPullUpImmunization or shows an error dialog.
 */
package com.app.readyvax;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
	Spinner genderSpinner;
	/**
	 * Holds the last picked date as year-month-day without zero padding, for example "1990-3-7",
	 * written by DatePickerFragment.onDateSet.
	 */
	static String selectedDate = "";
	/**
	 * Upper limit for the picker; it is set to the current time only when the picker opens with an
	 * empty date of birth, and later opens reuse that value.
	 */
	static Date maxDate;
	static int dobDifference;
	TextView vaccineButton, signInLink;
	EditText nameInput, emailInput, passwordInput;
	TextView nameLabel, emailLabel, passwordLabel, dobLabel, genderLabel;
	TextView nameError, emailError, passwordError, genderError;
	GradientDrawable primaryDrawable;
	GradientDrawable secondaryDrawable;
	private Activity activity;
	/**
	 * Last character of the name field as seen by the previous onTextChanged; a value of " " tells
	 * attachNameFormatter to capitalise the next word's first letter.
	 */
	String lastNameChar = "";
	private ScrollView scrollView;
	static TextView dobInput, dobErrorText;
	private RelativeLayout dobLayout, spinnerLayout;
	private ImageView calendarIcon, dropDownIcon;
	private LinearLayout mainLayout, menuLayout, backLayout;
	private BottomLeftMenu bottomMenu;
	private TextView headerText;
	private TextView titleText;


	/**
	 * Clears the field's error as soon as the text changes, but restores the normal background
	 * only when the field is non-empty, so erasing the field keeps the error background.
	 */
	private void watchInputForError(final EditText input, final TextView error) {
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					input.setBackgroundResource(R.drawable.bg_primary_line_white);
				}
				error.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Called only after validateForm passes, so the gender is a real choice and the date is
	 * filled. The shown date "dd MMM yyyy" is sent as "yyyy-MM-dd", for example "07 Mar 1990"
	 * becomes "1990-03-07". A JSONException is only printed, and the object built so far is
	 * returned.
	 */
	private String buildSignUpJson() {
		JSONObject signUp = new JSONObject();
		try {
			signUp.put("name", nameInput.getText().toString());
			signUp.put("email", emailInput.getText().toString());
			signUp.put("password", passwordInput.getText().toString());
			signUp.put("date_of_birth", "" + sharedState.reformatDate(dobInput.getText().toString(), "dd MMM yyyy", "yyyy-MM-dd"));
			signUp.put("gender", genderSpinner.getSelectedItem().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return signUp.toString();
	}

	/**
	 * activity must be set before initSideMenu, because that method passes it to
	 * bottomMenu.setActivity.
	 */
	public void initViews() {
		activity = this;
		initSideMenu();
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		headerText = (TextView) findViewById(R.id.name);
		headerText.setTypeface(regularTypeface);
		headerText.setText("Sign Up");
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		attachScrollListener();
		dobLayout = (RelativeLayout) findViewById(R.id.dobLay);
		spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLay);
		primaryDrawable = new GradientDrawable();
		secondaryDrawable = new GradientDrawable();
		vaccineButton = (TextView) findViewById(R.id.view_vaccine);
		vaccineButton.setTypeface(regularTypeface);
		vaccineButton.setOnClickListener(this);
		signInLink = (TextView) findViewById(R.id.view_signin);
		signInLink.setTypeface(regularTypeface);
		// Wraps the link's text from the layout in u tags so Html.fromHtml shows it underlined.
		String s = "<u>" + signInLink.getText() + "</u>";
		signInLink.setText(Html.fromHtml(s));
		signInLink.setOnClickListener(this);
		nameLabel = (TextView) findViewById(R.id.txtName);
		nameLabel.setTypeface(boldTypeface);
		emailLabel = (TextView) findViewById(R.id.txtEmail);
		emailLabel.setTypeface(boldTypeface);
		passwordLabel = (TextView) findViewById(R.id.txtPassword);
		passwordLabel.setTypeface(boldTypeface);
		dobLabel = (TextView) findViewById(R.id.txtDob);
		dobLabel.setTypeface(boldTypeface);
		genderLabel = (TextView) findViewById(R.id.txtGender);
		genderLabel.setTypeface(boldTypeface);

		nameInput = (EditText) findViewById(R.id.etName);
		nameInput.setTypeface(regularTypeface);
		nameInput.setCursorVisible(true);
		attachNameFormatter();

		emailInput = (EditText) findViewById(R.id.etEmail);
		emailInput.setTypeface(regularTypeface);

		passwordInput = (EditText) findViewById(R.id.etPassword);
		passwordInput.setTypeface(regularTypeface);

		dobInput = (TextView) findViewById(R.id.etDob);
		dobInput.setTypeface(regularTypeface);

		nameError = (TextView) findViewById(R.id.nameError);
		nameError.setTypeface(regularTypeface);

		emailError = (TextView) findViewById(R.id.emailError);
		emailError.setTypeface(regularTypeface);

		passwordError = (TextView) findViewById(R.id.passError);
		passwordError.setTypeface(regularTypeface);

		dobErrorText = (TextView) findViewById(R.id.dobError);
		dobErrorText.setTypeface(regularTypeface);

		genderError = (TextView) findViewById(R.id.genderError);
		genderError.setTypeface(regularTypeface);

		watchInputForError(emailInput, emailError);
		watchInputForError(passwordInput, passwordError);
		calendarIcon = (ImageView) findViewById(R.id.calendarIcon);
		calendarIcon.setColorFilter(activity.getResources().getColor(R.color.drop_down), PorterDuff.Mode.SRC_ATOP);
		dropDownIcon = (ImageView) findViewById(R.id.dropDown);
		dropDownIcon.setColorFilter(activity.getResources().getColor(R.color.drop_down), PorterDuff.Mode.SRC_ATOP);
		// Turning the field unclickable keeps a second tap from opening another picker; onCancel
		// or onDateSet of DatePickerFragment make it clickable again.
		dobInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dobInput.setClickable(false);
				dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		genderSpinner = (Spinner) findViewById(R.id.spinner1);
		setupGenderSpinner();
	}

	/**
	 * While the menu is open, the three text inputs are disabled and mainLayout is made visible,
	 * and a tap on it goes through onClick to closeSideMenu. The menu click handler reads
	 * mainLayout only at click time, so it can be registered before initViews looks mainLayout up.
	 */
	public void initSideMenu() {
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sharedState.hideKeyboard(view);
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
					sharedState.disableEditing(nameInput);
					sharedState.disableEditing(emailInput);
					sharedState.disableEditing(passwordInput);
				} else {
					closeSideMenu();
				}
			}
		});


		titleText = (TextView) findViewById(R.id.title);
		titleText.setVisibility(View.GONE);
		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Index 0 holds the placeholder "Select your gender", which validateForm rejects. It is
	 * selected at start and drawn grey. The selected view is cast to TextView, so the root of
	 * gender_item must be a TextView.
	 */
	public void setupGenderSpinner() {
		List<String> categories = new ArrayList<String>();
		categories.add("Select your gender");
		categories.add("Male");
		categories.add("Female");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.gender_item, categories);

		dataAdapter.setDropDownViewResource(R.layout.gender_item);
		genderSpinner.setAdapter(dataAdapter);
		genderSpinner.setSelection(0, true);
		View v = genderSpinner.getSelectedView();
		((TextView) v).setTextColor(getResources().getColor(R.color.color_light_grey_bg));
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView alterText = (TextView) view;
				String selItem = parent.getItemAtPosition(position).toString();
				// Compares by text, so a real choice turns the text to the normal colour and
				// clears the gender error, and the placeholder goes back to grey.
				if (!selItem.equals("Select your gender")) {
					alterText.setTextColor(getResources().getColor(R.color.text_color));
					spinnerLayout.setBackgroundResource(R.drawable.bg_primary_line_white);
					genderError.setVisibility(View.GONE);
				} else {
					alterText.setTextColor(getResources().getColor(R.color.color_light_grey_bg));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Capitalises the first letter of the name and of each word typed after a space. For example,
	 * typing "j" becomes "J". Later, with "John " typed, lastNameChar is " ", so typing "d" makes
	 * d equal 5 (just past the last space) and the text becomes "John D".
	 */
	public void attachNameFormatter() {
		nameInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					nameInput.setBackgroundResource(R.drawable.bg_primary_line_white);
				}
				nameError.setVisibility(View.GONE);
				String inputString = s.toString();
				StringBuilder converted = new StringBuilder(inputString);
				// Input already all upper case (or with no letters, such as "12") is left alone.
				// This also stops the nested onTextChanged that setText fires from changing the
				// text again.
				if (!inputString.equals(inputString.toUpperCase())) {
					if (s.toString().length() == 1) { // very first character
						converted.setCharAt(0, Character.toUpperCase(converted.charAt(0)));
						nameInput.setText(converted.toString());
						nameInput.setSelection(nameInput.getText().length());
					} else {
						if (lastNameChar.equals(" ")) {
							// Updated before setText so the nested onTextChanged no longer sees "
							// " and does not capitalise again.
							lastNameChar = String.valueOf(inputString.charAt((inputString.length() - 1)));
							int d = 0;
							// Scans the whole string, so d ends one past the last space, which is
							// the start of the word being typed.
							for (int x = 0; x < inputString.length(); x++) {
								String s1 = String.valueOf(inputString.charAt(x));
								if (s1.equals(" ")) {
									d = x + 1;
								}
							}
							// nothing to capitalize when the text ends with a space
							if (d < converted.length()) {
								converted.setCharAt(d, Character.toUpperCase(converted.charAt(d)));
								nameInput.setText(converted.toString());
								nameInput.setSelection(nameInput.getText().length());
							}
						}
					}
				}
				// Runs after any nested setText call, so lastNameChar ends up as the last
				// character of the text this call saw.
				if (inputString.length() != 0) {
					lastNameChar = String.valueOf(inputString.charAt((inputString.length() - 1)));
				}
			}
		});
	}

	/**
	 * Any scroll of the form closes the side menu.
	 */
	public void attachScrollListener() {
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				closeSideMenu();
			}
		});

	}

	/**
	 * Checks fields in a fixed order (name, email, email format, password, date, gender) and marks
	 * only the first failure. When name, email, password and date are all empty, every field and
	 * every error is shown at once, whatever the gender. A password shorter than 6 characters
	 * fails, for example "abc12" with length 5. The "" + prefix turns a null result into the text
	 * "null", so the field does not count as empty.
	 */
	public boolean validateForm() {
		boolean result = true;
		TextView errorView;

		String authName = "" + nameInput.getText().toString(),
				authEmail = "" + emailInput.getText().toString(),
				authPassword = "" + passwordInput.getText().toString(),
				authDob = "" + dobInput.getText().toString(),
				authGender = "" + genderSpinner.getSelectedItem().toString();
		if (authName.equals("") && authEmail.equals("") && authPassword.equals("") && authDob.equals("")) {
			nameInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			emailInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			passwordInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			spinnerLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			nameError.setVisibility(View.VISIBLE);
			emailError.setVisibility(View.VISIBLE);
			passwordError.setVisibility(View.VISIBLE);
			dobErrorText.setVisibility(View.VISIBLE);
			errorView = genderError;
			result = false;
		} else if (authName.equals("")) {
			errorView = nameError;
			result = false;
			nameInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
		} else if (authEmail.equals("")) {
			errorView = emailError;
			result = false;
			emailInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);

		} else if (!sharedState.isValidEmail(authEmail)) {
			errorView = emailError;
			result = false;
			emailInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
		} else if (authPassword.equals("") || authPassword.length() < 6) {
			errorView = passwordError;
			result = false;
			passwordInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);
		} else if (authDob.equals("")) {
			errorView = dobErrorText;
			result = false;
			dobLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
		} else if (authGender.equals("Select your gender")) {
			errorView = genderError;
			result = false;
			spinnerLayout.setBackgroundResource(R.drawable.bg_primary_line_white_err);
		}else{
			// Returns here so that errorView, which is unassigned on this path, is never touched.
			return true;
		}
		errorView.setVisibility(View.VISIBLE);
		return result;
	}

	/**
	 * Does nothing when the menu is already closed, which is why onResume, the scroll listener and
	 * a mainLayout tap can call it at any time.
	 */
	public void closeSideMenu() {
		if (bottomMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);
			bottomMenu.close();
			sharedState.enableEditing(nameInput);
			sharedState.enableEditing(emailInput);
			sharedState.enableEditing(passwordInput);
		}
	}

	/**
	 * The back key first closes an open menu. Otherwise it finishes through super and starts
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and a slide-right animation.
	 */
	public void onBackPressed() {
		if (bottomMenu.isOpen()) {
			closeSideMenu();
		} else {
			super.onBackPressed();
			startActivityWithTransition(this, MainActivity.class, R.anim.slide_in_left, R.anim.slide_out_right, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.view_vaccine:
				sharedState.hideKeyboard(view);
				if (validateForm()) {
					String postdata = buildSignUpJson();
					// The task gets the endpoint path and the JSON body as its two parameters, and
					// runs on the shared thread pool rather than the serial executor.
					new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ("user/signup"), postdata);
				}
				break;
			case R.id.view_signin:
				startActivity(new Intent(this, SigninActivity.class));
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			case R.id.backLay:
				onBackPressed();
				break;
			case R.id.mainLayout:
				closeSideMenu();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		initViews();
	}

	public void onResume(){
		super.onResume();
		closeSideMenu();
	}

	/**
	 * Static, so it reaches the form only through the static dobInput, dobErrorText, selectedDate,
	 * maxDate and dobDifference of the enclosing class.
	 */
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		String dateTime = "";
		String displayDate = "";

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			dobInput.setClickable(true);
		}

		/**
		 * Opens on the date already in the field, or else on today. The displayed "dd MMM yyyy" is
		 * turned into "yyyy-MM-dd" and split. Calendar months start at 0, so for example
		 * "1990-03-07" gives year 1990, month 2 and day 7.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String dob = dobInput.getText().toString();

			// Use the current date as the default date in the picker

			int year, month, day;
			if (!dob.equals("")) {
				String dateInSearchString = sharedState.reformatDateInTimeZone(dob,
						"dd MMM yyyy", "yyyy-MM-dd", false);
				String[] splitDate = dateInSearchString.split("-");
				year = Integer.parseInt(splitDate[0]);
				month = Integer.parseInt(splitDate[1]) - 1;
				day = Integer.parseInt(splitDate[2]);
			} else {
				final Calendar c = Calendar.getInstance();
				maxDate = c.getTime();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this,
					year, month, day);
			// setMaxDate keeps the user from picking a date later than maxDate.
			datePicker.getDatePicker().setMaxDate(maxDate.getTime());
			return datePicker;
		}

		/**
		 * month comes from the picker starting at 0, so one is added, for example March gives
		 * "1990-3-7". The date is then shown as "dd MMM yyyy", the error is hidden, and the field
		 * is made clickable again.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {

			selectedDate = year + "-" + ((month + 1)) + "-" + day;
			dateTime = selectedDate + " 00:00:00";
			displayDate = sharedState.reformatDateInTimeZone(selectedDate, "yyyy-MM-dd", "dd MMM yyyy", false);
			dobInput.setText(displayDate);
			dobErrorText.setVisibility(View.GONE);
			Date dateOfBirth = sharedState.parseDate(selectedDate);
			dobInput.setClickable(true);
			final Calendar c = Calendar.getInstance();
			String currentDateString = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
			Date today = sharedState.parseDate(currentDateString);
			// Builds today's date in the same unpadded form, parses both dates with
			// sharedState.parseDate, and stores the age in years between them.
			dobDifference = sharedState.ageInYears(dateOfBirth, today);
		}

	}


	/**
	 * Expects two String parameters, the endpoint path and the JSON body. doInBackground fills the
	 * fields (status, messages, user) that onPostExecute reads on the main thread afterwards.
	 */
	private class SignUpTask extends AsyncTask {
		String status = "", message = "";
		NotificationList response = null;
		UserProfile user = null;
		JSONObject result;
		JSONObject data;
		JSONArray messages;
		String code = "";

		@Override
		protected String doInBackground(Object[] params) {
			String[] paramstemp = new String[2];
			paramstemp[0] = (String) params[0];
			paramstemp[1] = (String) params[1];
			String[] connectHeader = new String[]{"Content-Type", "application/json"};
			HashMap<String, String> atts = FrontEngine.getInstance().postRequest(paramstemp[0], paramstemp[1], connectHeader, getApplicationContext());
			status = atts.get("status");

			// Three cases follow from the "status" value: "errorConnection" means no response was
			// received; "error" holds {"error":{"messages":[...],"code":...}}; any other value is
			// read as {"success":{"data":{...},"messages":[...],"code":...}}.
			if (status.equals("errorConnection")) {
				message = "Not internet connectivity found";
			} else if (status.equals("error")) {
				message = atts.get("data");
				try {
					result = new JSONObject(message);
					result = result.getJSONObject("error");
					messages = result.getJSONArray("messages");
					code = result.getString("code");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				message = atts.get("data");
				// Any parse failure here sets status to "error", so onPostExecute shows the error
				// dialog instead of going on with a partial user.
				try {
					result = new JSONObject(message);
					result = result.getJSONObject("success");
					data = result.getJSONObject("data");
					messages = result.getJSONArray("messages");
					code = result.getString("code");
					user = new UserProfile(data);
					FrontEngine.getInstance().setUser(user);
					// Email and password are read back from the JSON body that was sent, not from
					// the form, and each is committed to preferences at once.
					JSONObject postdata = new JSONObject(paramstemp[1]);
					preferencesEditor.putString("USER_EMAIL", postdata.getString("email")).commit();
					preferencesEditor.putString("USER_PASSWORD", postdata.getString("password")).commit();
				} catch (JSONException e) {
					message = "error";
					status = "error";
					user = null;
					e.printStackTrace();
				}

			}
			Log.e("status",status);
			Log.e("response",message);
			return status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sharedState.toggleProgressDialog("show", SignUpActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String status = (String) result;
			sharedState.toggleProgressDialog("dismiss", SignUpActivity.this);
			// On success the user object is passed on as a Serializable under the key "user".
			// finish() removes this screen, so pressing back from the next screen does not return
			// to it.
			if (status.equals("success")) {
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				startActivityWithTransition(SignUpActivity.this, ActivityPullUpImmunization.class, R.anim.slide_in_right, R.anim.slide_out_left, 0, b);
				finish();
			} else if (status.equals("errorConnection")) {
				sharedState.showDialog(getResources().getString(R.string.dgts__network_error), SignUpActivity.this);

			} else {
				try {
					// When the error body could not be parsed, messages is null and a fixed
					// message is shown instead. Otherwise the server's first message is shown.
					sharedState.showDialog(messages == null ? "There is an error occured on server, please try later." : messages.get(0).toString(), SignUpActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
