/*
 * Presents the sign-in form, checks the email and password locally, and posts them as JSON to the
 * login endpoint on a background task. onClick drives the flow: validateInput must pass before
 * buildLoginJson and LoginTask run. LoginTask's requestLogin fills fields (status, user, messages)
 * on the worker thread, and handleResult reads them back on the main thread. A successful login
 * stores the user in FrontEngine, in preferences and in the user file, then opens ProfilesActivity
 * as a fresh task. The bottom menu overlays the form; while it is open the inputs are locked and
 * mainLayout acts as a tap-to-close area.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.NotSerializableException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActionBarFragmentActivity implements
		View.OnClickListener {

	TextView signinButton, forgetButton;
	TextView emailLabel, passwordLabel;
	EditText emailInput, passwordInput;
	/**
	 * Error labels shown by validateInput and hidden again by addErrorWatcher as soon as the
	 * matching field is edited.
	 */
	TextView emailError, passwordError;

	private LinearLayout mainLayout, menuLayout, backLayout;
	private Activity activity;
	private TextView titleView, nameView;
	private BottomLeftMenu bottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		initViews();
	}

	public void initViews() {

		// activity must be set before initMenu, which hands it to the bottom menu through
		// setActivity.
		activity = SigninActivity.this;
		initMenu();

		// mainLayout is hidden by closeMenu and shown when the menu opens, so a tap on it while it
		// is visible reaches onClick and closes the menu.
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		nameView = (TextView) findViewById(R.id.name);
		nameView.setTypeface(regularTypeface);
		nameView.setText("Sign In");

		signinButton = (TextView) findViewById(R.id.signin);
		signinButton.setTypeface(regularTypeface);
		signinButton.setOnClickListener(this);

		forgetButton = (TextView) findViewById(R.id.view_forget);
		forgetButton.setTypeface(regularTypeface);
		forgetButton.setOnClickListener(this);
		// Wraps whatever label text the layout supplies in u tags so Html.fromHtml renders it
		// underlined.
		String strUnderline = "<u>" + forgetButton.getText() + "</u>";
		forgetButton.setText(Html.fromHtml(strUnderline));

		emailLabel = (TextView) findViewById(R.id.txtEmail);
		emailLabel.setTypeface(boldTypeface);
		passwordLabel = (TextView) findViewById(R.id.txtPassword);
		passwordLabel.setTypeface(boldTypeface);

		emailInput = (EditText) findViewById(R.id.etEmail);
		emailInput.setTypeface(regularTypeface);
		emailInput.setCursorVisible(true);
		passwordInput = (EditText) findViewById(R.id.etPassword);
		passwordInput.setTypeface(regularTypeface);
		passwordInput.setCursorVisible(true);

		emailError = (TextView) findViewById(R.id.emailError);
		emailError.setTypeface(regularTypeface);
		passwordError = (TextView) findViewById(R.id.passError);
		passwordError.setTypeface(regularTypeface);

		addErrorWatcher(emailInput, emailError);
		addErrorWatcher(passwordInput, passwordError);

		// Lets the keyboard's Done key on the password field submit the form.
		setEditorActionListener();
	}

	public void initMenu() {
		bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
		bottomMenu.close();
		bottomMenu.setActivity(activity);

		menuLayout = (LinearLayout) findViewById(R.id.menuLay);
		// Toggles the menu: opening shows the overlay and disables both inputs so the form
		// underneath cannot be typed into, while closing goes through closeMenu, which reverses
		// both steps.
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedState.hideKeyboard(v);
				if (!bottomMenu.isOpen()) {
					mainLayout.setVisibility(View.VISIBLE);
					bottomMenu.open();
					sharedState.disableEditing(emailInput);
					sharedState.disableEditing(passwordInput);
				} else {
					closeMenu();
				}
			}
		});

		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		backLayout = (LinearLayout) findViewById(R.id.backLay);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Clears an error as soon as the user types. Every change hides the error label, but the
	 * normal background comes back only when the field is non-empty, so deleting all the text
	 * hides the message and keeps the error-line background.
	 */
	private void addErrorWatcher(final EditText et, final TextView tv) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) {
					et.setBackgroundResource(R.drawable.bg_primary_line_white);
				}
				tv.setVisibility(View.GONE);
			}
		});
	}

	public void setEditorActionListener() {
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action is consumed; returning false leaves other actions
						// to default handling. performClick runs the same validation and login
						// path as tapping Sign In.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							signinButton.performClick();
							sharedState.hideKeyboard(v);
							return true;
						}
						return false;
					}
				});
	}

	public boolean validateInput() {
		String email = "" + emailInput.getText().toString();
		String password = "" + passwordInput.getText().toString();

		if (email.equals("") && password.equals("")) {
			emailInput
					.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			passwordInput
					.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			emailError.setVisibility(View.VISIBLE);
			passwordError.setVisibility(View.VISIBLE);
			return false;
		} else if (email.equals("") || !Utils.isValidEmail(email)) {
			emailInput
					.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			emailError.setVisibility(View.VISIBLE);
			return false;
		} else if (password.equals("") || password.length() < 6) {
			passwordInput
					.setBackgroundResource(R.drawable.bg_primary_line_white_err);
			passwordError.setVisibility(View.VISIBLE);
			passwordError.setText(getApplication().getText(
					R.string.passChar_error)); // password should be minimum 6
												// characters.
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the menu is already closed, so onResume, onBackPressed and the overlay tap
	 * can all call it freely.
	 */
	public void closeMenu() {
		if (bottomMenu.isOpen()) {
			mainLayout.setVisibility(View.GONE);
			bottomMenu.close();
			sharedState.enableEditing(emailInput);
			sharedState.enableEditing(passwordInput);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only when the menu is closed does the activity finish,
		// sliding out to the right.
		if (bottomMenu.isOpen()) {
			closeMenu();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backLay:
			onBackPressed();
			break;
		case R.id.mainLayout:
			closeMenu();
			break;
		case R.id.signin:
			if (validateInput()) {
				String param = buildLoginJson();
				// THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks; the
				// two strings arrive in requestLogin as params[0], the endpoint path, and
				// params[1], the JSON body.
				new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { "user/login", param });
			}
			break;

		case R.id.view_forget:
			Intent i = new Intent(SigninActivity.this,
					ForgetPasswordActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
			break;
		}
	}

	/**
	 * Its fields are written by requestLogin on the worker thread and read by handleResult
	 * afterwards, so each instance serves a single login attempt.
	 */
	private class LoginTask extends AsyncTask {

		JSONObject dataJson, responseJson;

		String status = "", body = "";
		NotificationList responseInfo = null;
		UserProfile user = null;
		String code = "";
		JSONArray messages;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is dismissed at the start of handleResult.
			sharedState.toggleProgressDialog("show", SigninActivity.this);
		}

		@Override
		protected String doInBackground(Object... params) {
			return requestLogin((String[]) params);
		}

		protected void onPostExecute(Object res) {
			handleResult((String) res);
		}

		protected String requestLogin(String... params) {

			String httpHeaders[] = { "Content-Type", "application/json" };
			HashMap<String, String> response = FrontEngine.getInstance()
					.postRequest(params[0], params[1], httpHeaders,
							SigninActivity.this.getApplicationContext());

			// status picks the branch: "errorConnection" gives a fixed body, "error" parses the
			// error object, and any other value is treated as a success response.
			status = response.get("status");

			if (status.equals("errorConnection")) {
				body = "Not internet connectivity found";
			} else if (status.equals("error")) {
				body = response.get("data");
				try {
					// Error bodies are read as an "error" object holding code and messages. If
					// parsing fails, messages stays null and handleResult falls back to a generic
					// server-error text.
					responseJson = new JSONObject(body).getJSONObject("error");
					code = responseJson.getString("code");

					messages = responseJson.getJSONArray("messages");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				body = response.get("data");

				try {
					// Success bodies nest code, data and messages under "response". Any parse
					// failure downgrades the result to status "error" and drops the user, so
					// handleResult shows an alert instead of navigating.
					responseJson = new JSONObject(body)
							.getJSONObject("response");
					code = responseJson.getString("code");

					dataJson = responseJson.getJSONObject("data");
					messages = responseJson.getJSONArray("messages");

					user = new UserProfile(dataJson);
					FrontEngine.getInstance().setUser(user);

					// The email and password are read back from the request JSON in params[1] and
					// saved in preferences under USER_EMAIL and USER_PASSWORD.
					JSONObject reqObj = new JSONObject(params[1]);
					preferencesEditor.putString("USER_EMAIL",
							reqObj.getString("email")).commit();
					preferencesEditor.putString("USER_PASSWORD",
							reqObj.getString("password")).commit();

				} catch (JSONException e) {
					e.printStackTrace();
					body = "error";
					status = "error";
					user = null;
				}

				// After the try block, the stored user file is replaced by the Gson form of user
				// whether or not parsing succeeded.
				if (FrontEngine.userFile.exists())
					FrontEngine.userFile.delete();
				try {
					FileStore.writeObject(new Gson().toJson(user),
							FrontEngine.userFile);
				} catch (NotSerializableException e) {
					e.printStackTrace();
				} catch (IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			Log.e("status", status);
			Log.e("response", body);
			// The returned status reaches handleResult through onPostExecute.
			return status;
		}

		/**
		 * Runs on the main thread, and only the exact string "success" navigates. The user goes
		 * into a Bundle for ProfilesActivity, started with NEW_TASK and CLEAR_TASK so the earlier
		 * stack is cleared, and finish closes this screen.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			sharedState.toggleProgressDialog("dismiss", SigninActivity.this);
			if (result.equals("success")) {

				Bundle b = new Bundle();
				b.putSerializable("user", user);

				startActivityWithTransition(SigninActivity.this,
						ProfilesActivity.class, R.anim.slide_in_right,
						R.anim.slide_out_left,
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK, b);
				finish();

			} else if (result.equals("errorConnection")) {
				sharedState.showDialogWithTitle(
						getResources().getString(R.string.dgts__network_error),
						SigninActivity.this, "Alert");
			} else {
				// messages.get(0) throws JSONException on an empty array; it is caught below, and
				// then no dialog is shown.
				try {
					sharedState.showDialogWithTitle(
							messages == null ? "There is an error occured on server, please try later." : messages.get(0).toString(), SigninActivity.this,
							"Alert");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds an object with "email" and "password" from the raw field text; requestLogin reads the
	 * same keys back after a successful login.
	 */
	private String buildLoginJson() {

		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("email", emailInput.getText().toString());
			reqObj.put("password", passwordInput.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObj.toString();
	}

	/**
	 * Closes the menu whenever the screen returns to the foreground, so it does not reappear open.
	 */
	@Override
	public void onResume() {
		super.onResume();
		closeMenu();
	}
}
