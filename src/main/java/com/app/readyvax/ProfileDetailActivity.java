/*
 * Shows one sub-profile picked on the profile list. It reads the list index from the "Position"
 * extra and looks that profile up in the shared list held by FrontEngine to fill in the name,
 * birth date and gender. A serialized "user" extra is kept as selectedUser and passed on unchanged
 * to the visit-selection screen or the vaccine-records screen, depending on which of the two
 * buttons is pressed. The custom action bar shows only the title and a back arrow: the search
 * field and its cancel label are gone, and the user image is invisible.
 */
package com.app.readyvax;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.UserProfile;

public class ProfileDetailActivity extends BaseActionBarFragmentActivity implements View.OnClickListener {
    RelativeLayout toolbarLayout, searchLayout;
    TextView actionBarTitle;
    ImageView userImage, backIcon;
    EditText searchEdit;
    TextView searchCancel;
    Button profilesBtn,profilesBtn1;
    TextView itemTitle, itemDate;
    ImageView itemIcon;
    GradientDrawable bgDrawable;
    /**
     * Index into FrontEngine's profile list, taken from the "Position" extra; ProfilesActivity
     * puts the tapped row's position there.
     */
    int position = 0;
    /**
     * profileItem is looked up by position and supplies everything displayed, while selectedUser
     * is the serialized "user" extra and is only forwarded; ProfilesActivity fills both from the
     * same tapped row.
     */
    UserProfile profileItem;
    UserProfile selectedUser;
    Utils utils = new Utils();
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-back animation replaces the default one for the
        // finishing screen; the action-bar back arrow reaches this method too, through onClick.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        Bundle bundle = this.getIntent().getExtras();
        // With no extras, getExtras returns null and getSerializable throws NullPointerException,
        // which is caught and leaves selectedUser null; both buttons would then forward a null
        // "user".
        try {
            selectedUser = (UserProfile) bundle.getSerializable("user");
        } catch (NullPointerException e) {
            selectedUser = null;
        }
        bgDrawable = new GradientDrawable();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        // Passing null as the parent means the view is attached only by setCustomView; the cast on
        // getParent assumes the support action bar puts it inside a Toolbar.
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(mCustomView);
        Toolbar toolbar = (Toolbar) mCustomView.getParent();
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        // Zero insets let the custom action bar layout span the full toolbar width with no start
        // or end gap.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarLayout = ((RelativeLayout) findViewById(R.id.toolbar_rl));
        searchLayout = ((RelativeLayout) findViewById(R.id.toolbar_rl_search));
        actionBarTitle = ((TextView) findViewById(R.id.actionbar_title));
        backIcon = ((ImageView) findViewById(R.id.actionbar_icon));
        userImage = ((ImageView) findViewById(R.id.actionbar_user_image));
        searchEdit = ((EditText) findViewById(R.id.actionbar_search));
        searchCancel = ((TextView) findViewById(R.id.actionbar_search_cancel));
        searchCancel.setTypeface(this.regularTypeface);
        searchEdit.setTypeface(this.regularTypeface);
        actionBarTitle.setTypeface(this.regularTypeface);
        actionBarTitle.setText(R.string.profile);
        searchEdit.setVisibility(View.GONE);
        searchCancel.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        userImage.setVisibility(View.INVISIBLE);
        actionBarTitle.setTextColor(getResources().getColor(R.color.color_white));
        backIcon.setImageResource(R.mipmap.icon_right_arrow);
        userImage.setImageResource(R.mipmap.icon_search);
        userImage.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        profilesBtn = (Button) findViewById(R.id.profiles_btn);
        profilesBtn1 = (Button) findViewById(R.id.profiles_btn1);
        itemTitle = (TextView) findViewById(R.id.profile_item_title);
        itemDate = (TextView) findViewById(R.id.profile_item_date);
        itemIcon = (ImageView) findViewById(R.id.profile_item_icon);
        // The index must still be valid in FrontEngine's profile list, which ProfilesActivity
        // fills before it can start this screen.
        position = getIntent().getExtras().getInt("Position");
        profileItem = FrontEngine.getInstance().getProfileList().getProfile(position);
        itemTitle.setText(profileItem.getSubProfileName());
        String strDOb = profileItem.getSubProfileDateOfBirth();
        // Turns a stored value such as "2010-03-05" into "March 05,2010".
        String finalDate = utils.reformatDate(strDOb, "yyyy-MM-dd", "MMMM dd,yyyy");
        itemDate.setText(finalDate + " - " + profileItem.getSubProfileGender());
        profilesBtn.setTypeface(this.regularTypeface);
        profilesBtn1.setTypeface(this.regularTypeface);
        itemTitle.setTypeface(this.regularTypeface);
        itemDate.setTypeface(this.regularTypeface);
        // Each button gets its own drawable, built with the same colors and arguments, instead of
        // sharing one instance.
        GradientDrawable drawable = utils.createRoundedDrawable(getResources().getColor(R.color.color_primary),
                getResources().getColor(R.color.color_white), profilesBtn, false, 15);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            profilesBtn.setBackground(drawable);
        } else {
            profilesBtn.setBackgroundDrawable(drawable);
        }
        GradientDrawable drawable1 = utils.createRoundedDrawable(getResources().getColor(R.color.color_primary),
                getResources().getColor(R.color.color_white), profilesBtn1, false, 15);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            profilesBtn1.setBackground(drawable1);
        } else {
            profilesBtn1.setBackgroundDrawable(drawable1);
        }
        profilesBtn.setOnClickListener(this);
        profilesBtn1.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared highlight index that ProfilesActivity sets when a row is tapped;
        // ProfilesActivity resets it the same way in its own onResume.
        FrontEngine.highlightedProfilePosition = -1;
    }

    @Override
    public void onClick(View v) {
        // Both profile buttons forward the same "user" bundle with the same slide-from-right
        // animation, and only the target activity differs.
        switch (v.getId()) {
            case R.id.actionbar_icon:
                onBackPressed();
                break;
            case R.id.profiles_btn:
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", selectedUser);
                this.startActivityWithTransition(this, ActivityVisitSelection.class, R.anim.slide_in_right,
                        R.anim.slide_out_left, 0, bundle);
                break;
            case R.id.profiles_btn1:
                bundle = new Bundle();
                bundle.putSerializable("user", selectedUser);
                this.startActivityWithTransition(this, ActivityVaccineRecords.class, R.anim.slide_in_right,
                        R.anim.slide_out_left, 0, bundle);
                break;
        }
    }
}
