/*
 * Lets the user pick one of four roles from a list and sends the choice to the server before
 * moving on. A tap on a row highlights it at once, builds a JSON body with the device id, that
 * row's tagged role id and the Firebase token, and runs ChangeRoleTask on the thread pool. The
 * task shows a progress dialog, posts to "alerts/changerole" and, on a confirmed success, calls
 * onRoleSelected, which saves the list index and opens MainActivity. FrontEngine.selectedRoleIndex
 * is the shared value that decides which row is highlighted when this screen is built again. A
 * bottom-left menu opens from the header and closes on scroll, on back, or on a tap of mainLayout.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUserRoleActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    private TextView titleText, guideText;
    String activityName;
    private LinearLayout mainLayout, menuLayout;
    LinearLayout item1, item2, item3, item4;
    ImageView backIcon, menuIcon, icon1, icon2, icon3, icon4, circle1, circle2, circle3, circle4;
    ScrollView scrollView;
    private Activity activity;
    private boolean isResumed = false;
    private BottomLeftMenu bottomLeftMenu;
    private Intent intent;
    TextView title1, title2, title3, title4;
    /**
     * Stays empty until initViews reads ANDROID_ID, so a body built before that would carry an
     * empty device id.
     */
    private String deviceId="";

    /**
     * Builds a body such as
     * {"device_id":"…","role_id":4,"device_type":"android","server_token":"…"} for the second row.
     * If put throws, the keys added so far are still returned.
     */
    private String buildRequestBody(int roleId) {
        JSONObject jsonObject = new JSONObject();

        Log.d("Device id", deviceId);
        Log.d("Role id", roleId + "");
        Log.d("Device type", "android");

        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("role_id", roleId);
            jsonObject.put("device_type", "android");
            // Android's JSONObject.put drops the key when the value is null, so a missing token
            // leaves server_token out of the body.
            jsonObject.put("server_token", FirebaseInstanceId.getInstance().getToken());    //for firebase
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    /**
     * Stores the index 0-3 in preferences, FrontEngine.selectedRoleIndex and sharedState, then opens
     * MainActivity. The list highlight is rebuilt from FrontEngine.selectedRoleIndex.
     */
    public void onRoleSelected(int roleIndex, TextView title) {
        // commit writes synchronously, so the saved position is on disk before MainActivity
        // starts.
        preferencesEditor.putInt("SELECTED_MENU_POSITION", roleIndex).commit();
        FrontEngine.selectedRoleIndex = roleIndex;
        sharedState.setRoleFilter(FrontEngine.selectedRoleIndex);

        Bundle extras = new Bundle();
        extras.putString("roleTitle", title.getText().toString());
        startActivityWithTransition(this, MainActivity.class, R.anim.slide_in_right,
                R.anim.slide_out_left, 0, extras);
        // Removes this screen from the back stack, so back from MainActivity does not return here.
        finish();
    }

    /**
     * Applies the checked look to one row; onClick and initViews call it together with
     * deselectItem on the other three so only one row looks checked.
     */
    public void selectItem(LinearLayout parent, ImageView icon, TextView title, ImageView circle) {
        parent.setBackgroundColor(getResources().getColor(R.color.red));
        // Uses the activity field, so initViews must assign it before the first call.
        icon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        title.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        circle.setImageResource(R.mipmap.icon_check);
    }

    public void deselectItem(LinearLayout parent, ImageView icon, TextView title, ImageView circle) {
        parent.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        icon.setColorFilter(activity.getResources().getColor(R.color.color_light_grey_bg), PorterDuff.Mode.SRC_ATOP);
        title.setTextColor(activity.getResources().getColor(R.color.text_color));
        circle.setImageResource(R.mipmap.icon_uncheck);
    }

    public void initViews() {
        // Must be set before the highlight switch below, because selectItem and deselectItem read
        // colours through activity.
        activity = this;
        // The click listener set in initMenu reads mainLayout and bottomLeftMenu only when tapped,
        // so assigning them after this call is fine.
        initMenu();
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        guideText = (TextView) findViewById(R.id.guideText);
        guideText.setTypeface(regularTypeface);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        bottomLeftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomLeftMenu.close();
        bottomLeftMenu.setActivity(activity);

        intent = getIntent();
        activityName = intent.getStringExtra("activity");

        // tags hold the role ids sent to the server
        item1 = (LinearLayout) findViewById(R.id.item1);
        item1.setOnClickListener(this);
        // Row order maps to role ids 3, 4, 5, 6 for list indexes 0 to 3; for example the third row
        // sends role id 5 and reports index 2.
        item1.setTag("3");
        item2 = (LinearLayout) findViewById(R.id.item2);
        item2.setOnClickListener(this);
        item2.setTag("4");
        item3 = (LinearLayout) findViewById(R.id.item3);
        item3.setOnClickListener(this);
        item3.setTag("5");
        item4 = (LinearLayout) findViewById(R.id.item4);
        item4.setOnClickListener(this);
        item4.setTag("6");

        icon1 = (ImageView) findViewById(R.id.icon1);
        icon2 = (ImageView) findViewById(R.id.icon2);
        icon3 = (ImageView) findViewById(R.id.icon3);
        icon4 = (ImageView) findViewById(R.id.icon4);

        circle1 = (ImageView) findViewById(R.id.circle1);
        circle2 = (ImageView) findViewById(R.id.circle2);
        circle3 = (ImageView) findViewById(R.id.circle3);
        circle4 = (ImageView) findViewById(R.id.circle4);

        title1 = (TextView) findViewById(R.id.title1);
        title1.setTypeface(regularTypeface);
        title2 = (TextView) findViewById(R.id.title2);
        title2.setTypeface(regularTypeface);
        title3 = (TextView) findViewById(R.id.title3);
        title3.setTypeface(regularTypeface);
        title4 = (TextView) findViewById(R.id.title4);
        title4.setTypeface(regularTypeface);

        // Restores the highlight from the last saved index; a value outside 0 to 3 matches no case
        // and leaves every row as the layout draws it.
        switch (FrontEngine.selectedRoleIndex) {
            case 0:
                selectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);
                break;
            case 1:
                deselectItem(item1, icon1, title1, circle1);
                selectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);
                break;
            case 2:
                deselectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                selectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);
                break;
            case 3:
                deselectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                selectItem(item4, icon4, title4, circle4);
                break;
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Any scroll of the list closes an open menu.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                hideMenu();
            }
        });
    }

    /**
     * Hides the title and back icon and wires the menu button, which shows mainLayout and opens
     * the menu together; hideMenu undoes both.
     */
    public void initMenu() {
        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(View.VISIBLE);
                bottomLeftMenu.open();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        menuIcon = (ImageView) findViewById(R.id.menuIcon);

        titleText.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the menu is already closed, so it is cheap to call on every scroll event.
     */
    public void hideMenu() {
        if (bottomLeftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomLeftMenu.close();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open menu; only a press with the menu closed leaves the
        // screen.
        if (bottomLeftMenu.isOpen()) {
            hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // The highlight changes before the server replies. If the request fails, the new row
            // stays checked while FrontEngine.selectedRoleIndex keeps its old value.
            case R.id.item1:
                selectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);


                String jsonToPost = buildRequestBody(Integer.parseInt(item1.getTag().toString()));
                // A new task is built per tap; each holds its own index and label, so two quick
                // taps send two independent requests.
                new ChangeRoleTask(0, title1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"alerts/changerole", jsonToPost});
                break;

            case R.id.item2:
                deselectItem(item1, icon1, title1, circle1);
                selectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);

                jsonToPost = buildRequestBody(Integer.parseInt(item2.getTag().toString()));
                new ChangeRoleTask(1, title2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"alerts/changerole", jsonToPost});
                break;

            case R.id.item3:
                deselectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                selectItem(item3, icon3, title3, circle3);
                deselectItem(item4, icon4, title4, circle4);


                jsonToPost = buildRequestBody(Integer.parseInt(item3.getTag().toString()));
                new ChangeRoleTask(2, title3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"alerts/changerole", jsonToPost});
                break;

            case R.id.item4:
                deselectItem(item1, icon1, title1, circle1);
                deselectItem(item2, icon2, title2, circle2);
                deselectItem(item3, icon3, title3, circle3);
                selectItem(item4, icon4, title4, circle4);


                jsonToPost = buildRequestBody(Integer.parseInt(item4.getTag().toString()));
                new ChangeRoleTask(3, title4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"alerts/changerole", jsonToPost});
                break;

            // A tap on mainLayout, which is shown while the menu is open, closes the menu.
            case R.id.mainLayout:
                hideMenu();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_role);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen resets the flag and closes the menu, so the screen never
        // resumes with the menu open.
        isResumed = false;
        bottomLeftMenu.close();
    }

    /**
     * Sends one role change and, on success, moves on. The roleIndex field holds the list index 0-3
     * passed to onRoleSelected, not the server role id, which travels in the request body.
     */
    private class ChangeRoleTask extends AsyncTask {
        /**
         * code keeps its empty default when the reply does not parse, which makes handleResult
         * treat it as not "200".
         */
        String status = "", response = "", code = "";
        JSONObject jsonObject;
        /**
         * The -1 default is always replaced by the constructor.
         */
        int roleIndex = -1;
        JSONArray messages;
        TextView roleLabel = null;

        public ChangeRoleTask(int index, TextView label) {
            this.roleIndex = index;
            roleLabel = label;
        }

        /**
         * params[0] is the endpoint path and params[1] the JSON body.
         */
        protected String requestChangeRole(String... params) {
            // Header name and value sit in consecutive slots, one pair.
            String[] headersArray = new String[2];
            headersArray[0] = "Content-Type";
            headersArray[1] = "application/json";
            HashMap<String, String> requestMap = FrontEngine.getInstance().postRequest(params[0],
                    params[1], headersArray, getApplicationContext());
            status = requestMap.get("status");
            // The returned status, not response, is what handleResult branches on; response only
            // holds text for the log.
            if (status.equals("errorConnection")) {
                response = "Not internet connectivity found";
            } else if (status.equals("error")) {
                // On an error status the raw body stays in response even when it fails to parse as
                // an error object.
                response = requestMap.get("data");
                try {
                    jsonObject = new JSONObject(response).getJSONObject("error");
                    code = jsonObject.getString("code");
                    messages = jsonObject.getJSONArray("messages");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    response = requestMap.get("data");
                    // The reply must hold a "success" object with a "code" and a "messages" array;
                    // if any part is missing, response becomes "error" while the status stays
                    // unchanged.
                    jsonObject = new JSONObject(response).getJSONObject("success");
                    code = jsonObject.getString("code");
                    messages = jsonObject.getJSONArray("messages");
                    response = "success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = "error";
                }
            }

            Log.e("status", status);
            Log.e("response", response);

            return status;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because the caller passes a String[] directly as the varargs array,
            // so its runtime type is String[].
            return requestChangeRole((String[]) params);
        }

        /**
         * Only a "success" status with code "200" navigates away. A "success" status with any
         * other code, or a body that did not parse, shows the error and stays here.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The dialog shown in onPreExecute is dismissed first on every path, before any
            // navigation or alert.
            sharedState.toggleProgressDialog("dismiss", activity);
            if (result.equals("success")) {
                if (code.equals("200")) {


                    onRoleSelected(roleIndex, roleLabel);
                } else {
                    sharedState.showDialogWithTitle("An error occured in changing role.", activity,
                            "Alert");
                }
            } else if (result.equals("errorConnection")) {
                // The connection case uses a string resource, while the other failures use a fixed
                // message.
                sharedState.showDialogWithTitle(getResources().getString(R.string.dgts__network_error),
                        activity, "Alert");
            } else {
                sharedState.showDialogWithTitle("An error occured in changing role.", activity,
                        "Alert");

            }
        }


        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so handleResult may touch views and start the next
            // activity.
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress dialog is up for the
            // whole request.
            sharedState.toggleProgressDialog("show", activity);
        }
    }


}
