/*
 * Builds the home screen, a grid of topics that depends on the selected user role, plus Facebook
 * and Twitter share buttons and a slide-out bottom-left menu. onCreate runs initViews, which wires
 * the menu, the views and the grid; a grid tap either starts a topic activity or, for the
 * immunization tracker, runs LoginTask with the stored credentials. Sharing runs through the
 * Facebook ShareDialog or the Twitter composer, with the Twitter login button and TweetDialog as
 * the path when the Twitter app is absent. onActivityResult routes each result to the right SDK
 * using the shareRequested flag and request code 12.
 */
package com.app.readyvax;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.readyvax.adapter.MainListAdapter;
import com.app.readyvax.adversevent.AdversEventImmunizationActivity;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.model.VaccineDetail;
import com.app.readyvax.util.FileStore;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the topic grid; it listens for clicks on the Facebook and Twitter buttons and on
 * the overlay layout that closes the menu.
 */
public class MainActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    TextView roleNameText, guideText, selectTopicText, inviteText;
    ImageView facebookButton, twitterButton;
    GridView menuGrid;
    MainListAdapter menuAdapter;
    /**
     * True only between a Facebook share click and the next onActivityResult, so that result goes
     * to callbackManager and not to Twitter.
     */
    boolean shareRequested = false;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    TwitterLoginButton twitterLoginButton;
    String menuTitles[];
    AppEventsLogger eventsLogger;
    /**
     * Set by the Twitter login callback in shareToTwitter; postTweet needs it to build its API
     * client.
     */
    private TwitterSession twitterSession;
    private LinearLayout menuLayout, mainLayout;
    private Activity hostActivity;
    private TextView titleText;
    private BottomLeftMenu bottomLeftMenu;
    private ImageView backIcon, menuIcon;
    private boolean pendingAction = false;
    /**
     * Grid position of the last immunization tracker tap, passed on to SignUpActivity when the
     * login comes back with code 401.
     */
    int selectedPosition = 0;

    /**
     * The grid's contents depend on FrontEngine.selectedRoleIndex: role 0 gets titles 0, 1, 3, 4
     * and 5, and any other role gets titles 0, 1, 4, 5 and 6, so both lists have five items.
     */
    private ArrayList<VaccineDetail> buildMenuItems() {
        menuTitles = this.getResources().getStringArray(R.array.menu_array);
        ArrayList<VaccineDetail> menuItems = new ArrayList<>();
        menuItems.add(new VaccineDetail(menuTitles[0], R.mipmap.icon_menu_1));
        menuItems.add(new VaccineDetail(menuTitles[1], R.mipmap.icon_menu_2));
        if (FrontEngine.selectedRoleIndex == 0)
            menuItems.add(new VaccineDetail(menuTitles[3], R.mipmap.icon_immunication));
        menuItems.add(new VaccineDetail(menuTitles[4], R.mipmap.icon_menu_5));
        menuItems.add(new VaccineDetail(menuTitles[5], R.mipmap.icon_menu_6));
        if (FrontEngine.selectedRoleIndex != 0)
            menuItems.add(new VaccineDetail(menuTitles[6], R.mipmap.adver_event));
        return menuItems;
    }

    /**
     * Posts the message as a status update of the current Twitter session.
     *
     * @param message tweet message
     */
    public void postTweet(String message) {
        // Only called from TweetDialog, which is shown only after a successful Twitter login has
        // set twitterSession.
        StatusesService statusesService = TwitterCore.getInstance().getApiClient(twitterSession).getStatusesService();
        statusesService.update(message, null, null, null, null, null, null, null, null, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                Gson gson = new Gson();
                String jsonOutput = gson.toJson(result.data);
                Toast.makeText(MainActivity.this, "Shared Successfully.", Toast.LENGTH_SHORT).show();
                // The tweet is serialised to JSON with Gson only so that it can be logged.
                sharedState.onShareCompleted(twitterButton);
                Log.e("Twitter", "" + jsonOutput);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.e("Twitter", exception.getLocalizedMessage());
                // Every failure callback shows the same toast, whatever the cause of the
                // exception.
                Toast.makeText(MainActivity.this, "Already Shared.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Compose tweet and open twitter application; falls back to the Twitter login
     * button when the application is not installed.
     *
     * @param tweetText text of the tweet
     * @param image     image file to attach, may be null
     * @param url       image uri to attach when no file is given, may be null
     */
    public void composeTweet(final String tweetText, File image, String url) {
        // The limit is tested on tweetText before the "#" and app name prefix is added, so the
        // composed text is longer by the app name plus two characters.
        if (tweetText.length() > 140) {
            Toast.makeText(this, "Tweet should 140 character long", Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager pm = this.getPackageManager();
        Uri imageUri;
        try {

            // getPackageInfo throws NameNotFoundException when the Twitter app is not installed,
            // which sends control to the catch block below.
            PackageInfo info = pm.getPackageInfo("com.twitter.android", 0);
            Log.v("Package Info", info.toString());
            if (info.packageName.equals("com.twitter.android")) {
                // The text gets a hashtag made from the app name; an image is attached from the
                // file if one is given, else from the url, else not at all.
                final TweetComposer.Builder builder = new TweetComposer.Builder(this).text("#" + getResources().getString(R.string.app_name) + " " + tweetText);
                if (image != null) {
                    imageUri = Uri.fromFile(image);
                    builder.image(imageUri);
                } else if (url != null) {
                    imageUri = Uri.parse(url);
                    builder.image(imageUri);
                }


                Intent intent = builder.createIntent();
                // Request code 12 is the value onActivityResult checks to recognise the composer's
                // result.
                startActivityForResult(intent, 12);
            } else {
                twitterLoginButton.performClick();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Clicking the login button in code starts Twitter login, whose callback set in
            // shareToTwitter then opens TweetDialog.
            twitterLoginButton.performClick();
        }

    }

    public void initViews() {
        hostActivity = MainActivity.this;
        // hostActivity must be set before initMenu, which passes it to bottomLeftMenu.setActivity.
        initMenu();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomLeftMenu.close();
        bottomLeftMenu.setActivity(hostActivity);

        roleNameText = (TextView) findViewById(R.id.name);
        roleNameText.setTypeface(regularTypeface);
        String[] roleNameArray = getResources().getStringArray(R.array.user_role_values);
        // The role index picks the matching display name, so it must stay within the
        // user_role_values array.
        roleNameText.setText(roleNameArray[FrontEngine.selectedRoleIndex]);

        menuGrid = (GridView) findViewById(R.id.listview);

        guideText = (TextView) findViewById(R.id.guideText);
        guideText.setTypeface(regularTypeface);

        selectTopicText = (TextView) findViewById(R.id.selectTopicBelow);
        selectTopicText.setTypeface(regularTypeface);

        inviteText = (TextView) findViewById(R.id.invite_txt);
        inviteText.setTypeface(regularTypeface);

        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.login_button);

        facebookButton = (ImageView) findViewById(R.id.fb);
        facebookButton.setOnClickListener(this);

        twitterButton = (ImageView) findViewById(R.id.twitter);
        twitterButton.setOnClickListener(this);

        eventsLogger = AppEventsLogger.newLogger(this);
        // Runs last because it needs menuGrid and the other views found above.
        setupMenuGrid();
    }

    /**
     * Closes the bottom-left menu at start and makes the menu button toggle it; the title and back
     * icon are hidden on this screen.
     */
    public void initMenu() {
        bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomLeftMenu.close();
        bottomLeftMenu.setActivity(hostActivity);

        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mainLayout is shown only while the menu is open, as a layer that closes the menu
                // when tapped; hideMenu hides it again.
                if (!bottomLeftMenu.isOpen()) {
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomLeftMenu.open();
                } else {
                    hideMenu();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        menuIcon = (ImageView) findViewById(R.id.menuIcon);

        titleText.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
    }

    /**
     * Fills the grid from buildMenuItems and maps each tap to a target activity by the item's
     * title.
     */
    public void setupMenuGrid() {
        menuAdapter = new MainListAdapter(this, buildMenuItems());
        menuAdapter.notifyDataSetChanged();
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                Class launchClass = null;
                // Dispatch goes by the trimmed title text, so the case labels must match the
                // strings in menu_array exactly, including the embedded newlines.
                String selectedTopic = menuAdapter.getMenuItem(position).getName().trim();
                Bundle bundle = new Bundle();
                bundle.putString("selectRole", selectedTopic);
                switch (selectedTopic) {
                    case "VACCINES &\nDISEASES":
                        launchClass = VaccineDiseaseActivity.class;
                        break;
                    case "ALERTS &\nUPDATES":
                        launchClass = AlertsActivity.class;
                        break;
                    case "PERSONAL IMMUNIZATION\nTRACKER": {
                        // Missing credentials read as empty strings; only when both are empty does
                        // the tap go to SignUpActivity, otherwise a login is run.
                        final String email = preferences.getString("USER_EMAIL", "");
                        final String password = preferences.getString("USER_PASSWORD", "");
                        if (email.equals("") & password.equals("")) {
                            launchClass = SignUpActivity.class;
                        } else {
                            JSONObject jsonUserData = new JSONObject();
                            try {
                                jsonUserData.put("email", email);
                                jsonUserData.put("password", password);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // launchClass stays null on this path, so nothing starts here;
                            // LoginTask's onPostExecute decides where to go.
                            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "user/login", jsonUserData.toString());
                        }

                        // Kept so that a 401 result can reopen SignUpActivity with the same
                        // position.
                        selectedPosition = position;
                    }
                    break;
                    case "COMMON\nQUESTIONS":
                        launchClass = CommonQuestionsActivity.class;
                        // A new bundle replaces the one holding selectRole, so
                        // CommonQuestionsActivity gets only the type flag.
                        bundle = new Bundle();
                        bundle.putInt("type", 0);// 0:question 1:resource
                        break;
                    case "RESOURCE\nINFORMATION":
                        launchClass = CommonQuestionsActivity.class;
                        bundle = new Bundle();
                        bundle.putInt("type", 1);// 0:question 1:resource
                        break;
                    case "ADVERSE\nEVENT":
                        launchClass = AdversEventImmunizationActivity.class;
                        bundle = new Bundle();
                        bundle.putInt("type", 1);
                        // The flag is set in the shared FrontEngine instance before the adverse
                        // event screen starts.
                        FrontEngine.getInstance().adverseEventActive = true;
                        break;
                }

                if (launchClass != null) {

                    Intent mainAction = new Intent(MainActivity.this, launchClass);
                    if (bundle != null) mainAction.putExtras(bundle);
                    // CLEAR_TOP reuses an existing copy of the target activity in the task and
                    // removes the activities above it.
                    mainAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainAction.putExtra("position", position);
                    startActivity(mainAction);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        });
    }

    public void hideMenu() {
        if (bottomLeftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomLeftMenu.close();
        }
    }

    /**
     * A new CallbackManager is made on each share, and onActivityResult forwards to it only while
     * shareRequested is true.
     */
    public void shareToFacebook() {

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            @Override
            public void onCancel() {
                eventsLogger.logEvent("share content cancel");
            }

            @Override
            public void onError(FacebookException error) {
                eventsLogger.logEvent("error");
                Toast.makeText(MainActivity.this, "There is facebook error occurred while posting.", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }

            private void handleShareResult(Sharer.Result result) {
                // Success is toasted only when a post id comes back, but onShareCompleted runs in
                // both cases.
                if (result.getPostId() != null) {
                    eventsLogger.logEvent("Content share");
                    Toast.makeText(MainActivity.this, "Shared Successfully.", Toast.LENGTH_LONG).show();
                }
                sharedState.onShareCompleted(facebookButton);
            }
        });


        // When the dialog cannot show link content, nothing is shown and the callback never fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(getString(R.string.your_uo_to_date_source_of_vaccine_information))
                    .setContentUrl(Uri.parse(getString(R.string.url_share)))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * The login callback must be set before composeTweet, because composeTweet can click the login
     * button at once.
     */
    public void shareToTwitter() {

        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (result != null && result.data != null) {
                    Log.v("Twitter Result DATA", "" + String.valueOf(result.data));
                    twitterSession = result.data;
                    TwitterAuthToken twitterAuthToken = twitterSession.getAuthToken();
                    String token = twitterAuthToken.token;
                    String secret = twitterAuthToken.secret;
                    new TweetDialog(MainActivity.this, "#" + getResources().getString(R.string.app_name) + " " + getString(R.string.your_uo_to_date_source_of_vaccine_information)).show();
                } else
                    Log.v("Twitter Result ", " null");
            }

            @Override
            public void failure(TwitterException exception) {
                Log.v("Twitter exception", exception.getMessage());

            }
        });
        // With no image or url, the composer carries only the title and description text.
        composeTweet(getString(R.string.title_share) + "\n" + getString(R.string.description_share), null, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are taken first while shareRequested is set, then composer results with
        // code 12, and anything else goes to the Twitter login button.
        if (callbackManager != null && shareRequested)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == 12) {
            Log.e("OnActivityResult", "" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(MainActivity.this, "Shared Successfully.", Toast.LENGTH_SHORT).show();
            }

        } else {
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);

        }
        // Reset after every result, so a later Twitter flow is not routed to the Facebook callback
        // manager.
        shareRequested = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the activity only when the menu is already
        // closed.
        if (bottomLeftMenu.isOpen()) {
            hideMenu();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb:
                // Must be set before the share starts so that its activity result reaches
                // callbackManager.
                this.shareRequested = true;
/** Log custom App Events */
                eventsLogger.logEvent("share button click");
                shareToFacebook();
                break;

            case R.id.mainLayout:
                hideMenu();
                break;
            case R.id.twitter:
                // Cleared so that a login result is handled by twitterLoginButton and not by a
                // leftover callbackManager.
                this.shareRequested = false;
                shareToTwitter();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends app event logging for the session when paused; onResume starts it again.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    // AsyncTask to call Web Service
    private class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * These fields are written in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the UI thread afterwards.
         */
        String code = "";
        String status = "";
        String message = "";
        UserProfile user = null;
        JSONObject jsonResponse, dataJson;
        JSONArray messagesArray;

        @Override
        protected String doInBackground(String... params) {
            String[] headers = {"Content-Type", "application/json"};
            // params[0] is the endpoint path and params[1] the JSON body, as passed from the grid
            // tap; the returned map holds status, code and data.
            HashMap<String, String> authResponse = FrontEngine.getInstance().postRequest(params[0], params[1], headers, getApplicationContext());
            status = authResponse.get("status");
            code = authResponse.get("code");

            // Offline with a cached user file, the stored JSON is read back into user and the
            // status becomes success; with no file the status becomes errorData.
            if (status.equals("errorConnection")) {
                // Offline: fall back to the user saved by the last successful login
                if (FrontEngine.userFile.exists()) {
                    try {
                        String userJson = (String) FileStore.readObject(FrontEngine.userFile);

                        Gson gson = new Gson();
                        user = gson.fromJson(userJson, UserProfile.class);
                    } catch (NotSerializableException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    status = "success";
                } else {
                    message = "No user data found. Please sign in again.";
                    status = "errorData";
                }

            } else if (status.equals("error")) {
                // On an error status the response's messages and code are kept so onPostExecute
                // can show the first message.
                message = authResponse.get("data");
                try {
                    jsonResponse = new JSONObject(message).getJSONObject("response");
                    dataJson = jsonResponse.getJSONObject("data");
                    messagesArray = jsonResponse.getJSONArray("messages");
                    code = jsonResponse.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                message = authResponse.get("data");
                try {
                    jsonResponse = new JSONObject(message).getJSONObject("response");
                    dataJson = jsonResponse.getJSONObject("data");
                    messagesArray = jsonResponse.getJSONArray("messages");
                    code = jsonResponse.getString("code");
                    // Any status other than errorConnection or error is taken as a success, and
                    // the user is built from response.data.
                    user = new UserProfile(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "error";
                    user = null;
                }

                // The cached file is deleted and then rewritten with the new user as JSON, which
                // is what the offline branch reads back.
                if (FrontEngine.userFile.exists()) {
                    FrontEngine.userFile.delete();
                }
                try {
                    FileStore.writeObject(new Gson().toJson(user), FrontEngine.userFile);
                } catch (NotSerializableException e) {
                    e.printStackTrace();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }


            }
            // The status returned here is errorConnection, success, errorData or the raw status
            // from postRequest.
            return status;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismisses the progress dialog shown in onPreExecute before any branch runs.
            sharedState.toggleProgressDialog("dismiss", hostActivity);

            // On success the user is stored in FrontEngine, passed to ProfilesActivity, and this
            // activity is finished.
            if (result.equals("success")) {

                FrontEngine.getInstance().setUser(user);
                Bundle b = new Bundle();
                b.putSerializable("user", user);
                startActivityWithTransition(MainActivity.this, ProfilesActivity.class, R.anim.slide_in_right, R.anim.slide_out_left, 0, b);
                MainActivity.this.finish();
            } else if (result.equals("errorConnection")) {
                sharedState.showDialog(getResources().getString(R.string.dgts__network_error), MainActivity.this);
            } else if (result.equals("errorData")) {
                // Clearing the preferences empties the stored email and password, so the next
                // tracker tap goes to SignUpActivity.
                preferencesEditor.clear().commit();
                sharedState.showDialog(message, MainActivity.this);
            } else {
                try {
                    // The first server message wins; get(0) on an empty array throws a
                    // JSONException, which is caught below.
                    if (messagesArray != null) {
                        sharedState.showDialog(messagesArray.get(0).toString(), MainActivity.this);
                    } else if (code.equals("401")) {
                        Intent intent = new Intent(MainActivity.this, SignUpActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("position", selectedPosition);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the request starts.
            sharedState.toggleProgressDialog("show", hostActivity);
        }
    }

    /**
     * Dialog to compose tweet
     */
    public class TweetDialog extends Dialog implements View.OnClickListener {


        private Button tweetButton;
        private EditText messageEdit;
        private ImageView closeButton;
        String tweetText;

        /**
         * Holds the prefilled tweet text until onCreate puts it into the edit field.
         */
        public TweetDialog(Context context, String tweetText) {
            super(context, R.style.NewDialog);
            this.tweetText = tweetText;
        }

        private void bindViews() {
            tweetButton = (Button) findViewById(R.id.twitter_tweet_button);
            messageEdit = (EditText) findViewById(R.id.twitter_message);
            closeButton = (ImageView) findViewById(R.id.cross_button);
            tweetButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tweet button posts the text as edited, and either button then dismisses the
            // dialog.
            if (v == tweetButton) {
                postTweet(messageEdit.getText().toString());
            }
            dismiss();
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.share_dialog);
            bindViews();
            // Set after bindViews because messageEdit is null until the layout is inflated.
            messageEdit.setText(tweetText);
        }
    }
}
