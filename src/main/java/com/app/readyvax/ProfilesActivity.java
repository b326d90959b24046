/*
 * Lists the signed-in user's sub-profiles and opens the detail screen for a tapped row. onCreate
 * sets up the bottom-left menu and the views, then fetches the list from the server in a
 * background task. A good response is cached to a file as JSON, and a connection failure falls
 * back to that cache. onPostExecute stores the list in the shared FrontEngine instance before the
 * adapter is built from it, and onResume rebinds the adapter to that shared list. While the menu
 * is open, row taps and back only close it, and any scroll-state change closes it as well.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.adapter.ProfileListAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.model.ReminderList;
import com.app.readyvax.model.UserProfile;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.NotSerializableException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    private LinearLayout menuLayout, mainLayout;
    private BottomLeftMenu leftMenu;
    private TextView title;
    private LinearLayout backLayout;
    private TextView addButton;
    private ImageView plusIcon;
    ListView profilesList;
    ProgressBar progressBar;
    /**
     * Stays null until a load succeeds; onResume checks for null before rebinding.
     */
    ProfileListAdapter adapter = null;
    TextView emptyText;
    GradientDrawable drawable;
    private Activity activity;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);
        initViews();
    }

    /**
     * Swaps the list and the spinner for a message; used for every outcome of the load except
     * success.
     */
    private void showEmptyState(String str) {
        emptyText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyText.setText(str);
        profilesList.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        leftMenu.close();
        FrontEngine.highlightedProfilePosition = -1;
        // Before the first successful load there is no adapter, so whatever empty or loading state
        // is showing stays as it is.
        if (adapter != null) {
            // Picks up the list FrontEngine holds now instead of the one the adapter was built
            // with.
            adapter.setProfiles(FrontEngine.getInstance().getProfileList().getProfiles());

            adapter.notifyDataSetChanged();
            // Only the empty message is toggled here; the list view keeps the visibility set when
            // the adapter was first shown.
            emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showProfileList() {
        profilesList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Built from the list that onPostExecute has just stored in FrontEngine.
        adapter = new ProfileListAdapter(this, FrontEngine.getInstance().getProfileList().getProfiles());
        adapter.notifyDataSetChanged();
        profilesList.setAdapter(adapter);

        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the menu is open, a tap only closes it. Otherwise the tapped position is
                // stored as the shared highlight index, the rows redraw, and the position and the
                // adapter's profile go to ProfileDetailActivity as "Position" and "user".
                if (!leftMenu.isOpen()) {
                    FrontEngine.highlightedProfilePosition = position;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(ProfilesActivity.this, ProfileDetailActivity.class);
                    // If a ProfileDetailActivity is already in the task, the activities above it
                    // are finished rather than another copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Position", position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", adapter.getProfile(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    closeMenu();
                }
            }
        });
    }

    public void initViews() {
        // Must be set before initMenu, which hands it to leftMenu.setActivity; leftMenu is then
        // looked up and set up again below with the same id.
        activity = this;
        initMenu();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        leftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        leftMenu.close();
        leftMenu.setActivity(activity);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setTypeface(regularTypeface);
        nameText.setText("Profiles");
        profilesList = (ListView) findViewById(R.id.profiles_listview);
        initScrollListener();
        drawable = new GradientDrawable();
        addButton = (TextView) findViewById(R.id.profiles_btn);
        addButton.setTypeface(regularTypeface);
        addButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.no_more_records);
        emptyText.setTypeface(regularTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // SRC_ATOP tints the spinner's indeterminate drawable with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);
        plusIcon = (ImageView) findViewById(R.id.profiles_plus_icon);
        // Needs the signed-in user's id, so FrontEngine's user has to be set before this screen
        // opens.
        String url = FrontEngine.postBaseUrl + "user/sub_profile_list?user_id=" + FrontEngine.getInstance().getUser().getUserId();
        // THREAD_POOL_EXECUTOR runs this load alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new ProfilesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void initMenu() {
        leftMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        leftMenu.close();
        leftMenu.setActivity(activity);
        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leftMenu.isOpen()) {
                    // mainLayout is shown only while the menu is open; tapping it reaches onClick,
                    // which closes the menu.
                    mainLayout.setVisibility(View.VISIBLE);
                    leftMenu.open();
                } else {
                    closeMenu();
                }
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
    }

    public void initScrollListener() {
        profilesList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScroll(android.widget.AbsListView absListView, int i, int i1, int i2) {
            }

            @Override
            public void onScrollStateChanged(android.widget.AbsListView absListView, int i) {
                // Any change of scroll state, such as the start of a drag or fling, closes the
                // menu.
                closeMenu();
            }
        });
    }

    /**
     * Hides the tap-catching mainLayout together with the menu; does nothing when the menu is
     * already closed.
     */
    public void closeMenu() {
        if (leftMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            leftMenu.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Otherwise this screen finishes and MainActivity is
        // started with a slide-back animation.
        if (leftMenu.isOpen()) {
            closeMenu();
        } else {
            super.onBackPressed();
            startActivityWithTransition(this, MainActivity.class, R.anim.slide_in_left, R.anim.slide_out_right, 0, null);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profiles_btn:
                // No result is read back; on return, onResume rebinds the adapter to FrontEngine's
                // current list.
                startActivity(new Intent(ProfilesActivity.this, CreateProfileActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                break;
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.mainLayout:
                closeMenu();
                break;
        }
    }

    /**
     * Resolves to "success", "errorNoData", "errorConnection" or "error". onPostExecute maps each
     * result to the list or to an empty-state message.
     */
    private class ProfilesLoadTask extends AsyncTask<String, Void, String> {
        /**
         * onPostExecute reads only profileList and the returned status string.
         */
        JSONObject response;
        JSONArray data, messages;
        String status = "", responseBody = "";
        ReminderList profileList;
        NotificationList cachedData = null;
        UserProfile userProfile = null;
        String code = "";

        @Override
        protected String doInBackground(String... params) {
            // Header names and values alternate in one array: Content-Type with its value, then
            // Authorization with the token held by FrontEngine.
            String headers[] = new String[]{"Content-Type", "application/json", "Authorization", FrontEngine.authToken};
            responseBody = FrontEngine.getInstance().getRequest(params[0], headers, ProfilesActivity.this);
            // getRequest reports a failed connection by returning the string "errorConnection"
            // rather than by throwing.
            if (responseBody.equals("errorConnection")) {
                // Offline: fall back to the cached profile list
                if (FrontEngine.profilesFile.exists()) {
                    String savedData;
                    try {
                        // The cache holds the Gson JSON string written below, so it is read back
                        // as a String and parsed into a ReminderList.
                        savedData = (String) FileStore.readObject(FrontEngine.profilesFile);
                        Gson gson = new Gson();
                        profileList = gson.fromJson(savedData, ReminderList.class);
                    } catch (NotSerializableException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An existing cache file counts as success, so the cached profiles are shown
                    // offline.
                    status = "success";
                } else {
                    status = "errorConnection";
                }
                return status;
            }
            try {
                Log.e("Response is", responseBody);
                response = new JSONObject(responseBody);
                // Expects a "success" object holding "code", a "data" array and a "messages"
                // array; any missing key throws JSONException, and the result is "error".
                response = response.getJSONObject("success");
                code = response.getString("code");
                data = response.getJSONArray("data");
                messages = response.getJSONArray("messages");
                status = "success";
                // An empty "data" array gives an empty list and the no-record message.
                profileList = new ReminderList(data);
                if (data.length() == 0) {
                    status = "errorNoData";
                }
                // The previous cache is deleted and replaced with the list just parsed, even when
                // that list is empty.
                if (FrontEngine.profilesFile.exists()) {
                    FrontEngine.profilesFile.delete();
                }
                // Cache the fresh list for offline use
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(profileList);
                    FileStore.writeObject(json, FrontEngine.profilesFile);
                } catch (NotSerializableException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "error";
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Runs before any branch, so every outcome replaces FrontEngine's list with this
            // task's profileList.
            FrontEngine.getInstance().setProfileList(profileList);
            if (result.equals("success")) {
                // This has to come after setProfileList, because showProfileList builds its adapter
                // from the profile handler.
                showProfileList();
            } else if (result.equals("errorConnection")) {
                // A connection error with no cache both shows a dialog and leaves the same text as
                // the empty-state message.
                FrontEngine.getInstance().showDialog(ProfilesActivity.this, "Alert", "Please check your network.");
                showEmptyState("Please check your network.");
            } else if (result.equals("errorNoData")) {
                showEmptyState("No record found.");
            } else if (result.equals("error")) {
                showEmptyState("There is an error occured on server, please try later");
            }
        }
    }
}
