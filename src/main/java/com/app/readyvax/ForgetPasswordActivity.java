/*
 * Lets a user request a password reset by email. The input is checked locally, sent as JSON to the
 * user/recover-password endpoint through FrontEngine on a background task, and the server's first
 * message or an error text is shown in a dialog. A text watcher clears the error marking as soon
 * as the user edits the field, and the keyboard's done action submits the same way as the button.
 * While the bottom menu is open, mainLayout acts as a tap-to-close overlay and the email field
 * cannot be edited. Closing the menu, including on resume, makes the field editable again.
 */
package com.app.readyvax;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.dialog.MessageDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActionBarFragmentActivity implements OnClickListener {


    private LinearLayout mainLayout, backLayout, menuLayout;
    private TextView titleText;
    private TextView nameText;
    private BottomLeftMenu bottomMenu;

    private Activity activity;

    EditText emailInput;
    TextView txtEmail;
    TextView emailError;

    TextView submitButton;


    public void initViews() {
        activity = this;

        // activity must be set first because initBottomMenu passes it to the menu. The menu
        // listener reads emailInput only when tapped, after it is assigned below.
        initBottomMenu();

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);


        nameText = (TextView) findViewById(R.id.name);
        nameText.setTypeface(regularTypeface);
        nameText.setText("Forgot Password");


        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setTypeface(regularTypeface);
        submitButton.setOnClickListener(this);
        GradientDrawable drawable = sharedState.createRoundedDrawable(getResources().getColor(R.color.color_primary), getResources().getColor(R.color.color_white), submitButton, false, (int)getResources().getDimension(R.dimen._20sdp));
        // setBackground exists from API 16 (Jelly Bean). Older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            submitButton.setBackground(drawable);
        } else{
            submitButton.setBackgroundDrawable(drawable);
        }


         txtEmail =(TextView)findViewById(R.id.txtEmail);
        txtEmail.setTypeface(boldTypeface);

        emailInput = (EditText) findViewById(R.id.etEmail);
        emailInput.setTypeface(regularTypeface);
        emailError = (TextView) findViewById(R.id.emailError);
        emailError.setTypeface(regularTypeface);

        addEmailWatcher(emailInput,emailError);


        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
                // Done on the keyboard runs the submit handler, validation included, and then
                // hides the keyboard. Returning true consumes the action; any other action returns
                // false for default handling.
                if (actionid == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    sharedState.hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });



    }



    public void initBottomMenu() {
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every menu tap, whether opening or closing.
                sharedState.hideKeyboard(v);
                if (!bottomMenu.isOpen()) {

                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();

                    // Blocks typing while the menu covers the form. hideBottomMenu is the only
                    // place that enables editing again.
                    sharedState.disableEditing(emailInput);

                } else {
                    hideBottomMenu();
                }

            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }


    public void hideBottomMenu() {
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();


            sharedState.enableEditing(emailInput);
        }
    }

    public boolean isEmailValid() {
        // Prefixing an empty string guarantees a String. An empty or invalid address marks the
        // field with the error background and shows the error label, and the text watcher undoes
        // both on the next edit.
        String email = "" + emailInput.getText().toString();
        if (email.equals("") || !sharedState.isValidEmail(email)) {

            emailInput.setBackgroundResource(R.drawable.bg_primary_line_white_err);

            emailError.setVisibility(View.VISIBLE);

            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed with no transition. Otherwise the activity finishes with the
        // slide-out transition.
        if (bottomMenu.isOpen()) {


            hideBottomMenu();
            return;
        } else {

            super.onBackPressed();

        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.mainLayout:
                hideBottomMenu();
                break;
            case R.id.submit:

               // Nothing is sent when validation fails; the error marking is the only feedback.
               if(isEmailValid()){

                   String json =buildEmailJson();
                   // The thread pool executor runs the task in parallel with other AsyncTasks.
                   // params[0] is the endpoint path and params[1] is the request body.
                   new RecoverPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"user/recover-password",json);
               }


                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgetpassword);

        initViews();
    }

    private void addEmailWatcher(final EditText editText, final TextView error) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing into an empty field after an error restores the normal background and
                // hides the label. Deleting back down to empty hides the label but keeps whatever
                // background was last set.
                if (s.toString().length() > 0) {

                    editText.setBackgroundResource(R.drawable.bg_primary_line_white);
                }
                error.setVisibility(View.GONE);
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private String buildEmailJson() {

        JSONObject json = new JSONObject();

        try {
            // The raw text is sent untrimmed, as the single email key of the body.
            json.put("email", emailInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    private class RecoverPasswordTask extends AsyncTask<String, Void, String> {

        String status = "";
        String data = "";
        String code = "";
        JSONObject response;
        JSONArray messages;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opens on the UI thread before the request and is dismissed first
            // thing in onPostExecute.
            sharedState.toggleProgressDialog("show", ForgetPasswordActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {

            String header[] = new String[2];
            header[0] = "Content-Type";
            header[1] = "application/json";

            // Headers are passed as one name/value pair in a two-element array.
            HashMap<String, String> result = FrontEngine.getInstance().postRequest(params[0], params[1], header, getApplicationContext());
            status = result.get("status");
            // A connection failure skips parsing and carries a fixed message in data for
            // onPostExecute.
            if (status.equals("errorConnection")) {
                data = "No internet connection available.";
            } else {
                data = result.get("data");
                try {
                    // The body must be an object holding response, which holds a code string and a
                    // messages array. messages is read later in onPostExecute.
                    response = new JSONObject(data).getJSONObject("response");
                    code = response.getString("code");
                    messages = response.getJSONArray("messages");
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = "error";
                    // A body that is not the expected JSON leaves messages null: show the server error.
                    status = "errorData";
                }
            }
            // Fields written here are read in onPostExecute, which AsyncTask runs on the UI thread
            // after this method returns.
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            sharedState.toggleProgressDialog("dismiss", ForgetPasswordActivity.this);

            // success and error both show the first entry of messages: success through showAlert,
            // error through a titled dialog. errorConnection shows the fixed text, and any other
            // status, including errorData, shows a generic server error.
            if (result.equals("success")) {
                try {

                    showAlert(ForgetPasswordActivity.this,
                            "Alert",messages.get(0).toString(),
                            true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (result.equals("error")) {
                try {
                    sharedState.showDialogWithTitle(messages.get(0).toString(), ForgetPasswordActivity.this, "Alert");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (result.equals("errorConnection")) {
                sharedState.showDialogWithTitle(data,
                        ForgetPasswordActivity.this, "Alert");
            } else {
                sharedState.showDialogWithTitle("Internal server error",
                        ForgetPasswordActivity.this, "Alert");
            }

        }
    }

   public void  showAlert(Activity activity, String title, String message,
                                Boolean cancellable) {
        // Builds a MessageDialog from the title and message with an empty callback, and shows it.
        new MessageDialog(activity, title, message,new MessageDialog.Callback() {

        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a menu left open on return to this screen, which also makes the email field
        // editable again.
        hideBottomMenu();
    }
}
