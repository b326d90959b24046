/*
 * Lists UserProfile entries, each row showing a name, a reformatted birth date, the gender, a
 * gender icon and a delete link. The delete link is hidden on the parent profile. Tapping delete
 * stores the row's position in selectedPosition and opens a confirmation dialog. Confirming starts
 * DeleteProfileTask, which shows a progress dialog and sends the delete request off the UI thread.
 * When the server answers with code "200", the task removes the profile from FrontEngine's profile
 * list and reloads the adapter from that list. The row at FrontEngine.highlightedProfilePosition
 * is drawn highlighted.
 */
package com.app.readyvax.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.dialog.DeleteProfileDialog;
import com.app.readyvax.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileListAdapter extends BaseAdapter {

	BaseActionBarFragmentActivity activity;
	LayoutInflater inflater;
	Utils utils = new Utils();

	ProfileViewHolder holder;

	ArrayList<UserProfile> profiles;

	/**
	 * Written by the delete click and read again by DeleteProfileTask after its request finishes.
	 * If another row is tapped in between, the task removes the profile at the newer position.
	 */
	int selectedPosition;

	public ProfileListAdapter(BaseActionBarFragmentActivity activity, ArrayList<UserProfile> profiles) {

		this.activity = activity;

		this.profiles = profiles;

	}

	public UserProfile getProfile(int position) {
		return profiles.get(position);
	}

	/**
	 * The request URL joins postBaseUrl with the sub-profile ID and the user ID as query
	 * parameters. Only a confirmation with ID 1 starts the deletion; any other ID does nothing.
	 */
	public void confirmDelete(Activity activity, final String userId, final String subProfileId) {

		DeleteProfileDialog dialog = new DeleteProfileDialog(activity, "", new DeleteProfileDialog.ConfirmListener() {
			@Override
			public void onConfirm(int id) {
				if (id == 1) {
					new DeleteProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FrontEngine
                            .postBaseUrl + "user/sub_profile_delete?id=" + subProfileId + "&user_id=" + userId);
				}
			}
		});
		dialog.show();

	}

	/**
	 * Replaces the list reference and redraws the rows. DeleteProfileTask uses it to show the
	 * updated shared list.
	 */
	public void setProfiles(ArrayList<UserProfile> profiles) {

		this.profiles = profiles;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return getProfile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			holder = new ProfileViewHolder();

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_list_item, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.profile_item_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.profile_item_date);
			holder.genderView = (TextView) convertView.findViewById(R.id.profile_item_gender);

			holder.iconView = (ImageView) convertView.findViewById(R.id.profile_item_icon);

			holder.layout = (RelativeLayout) convertView.findViewById(R.id.profile_item_rl);
			holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);

			holder.titleView.setTypeface(activity.boldTypeface);
			holder.dateView.setTypeface(activity.regularTypeface);
			holder.genderView.setTypeface(activity.regularTypeface);

			convertView.setTag(holder);
		} else {
			holder = (ProfileViewHolder) convertView.getTag();
		}


		holder.titleView.setText(profiles.get(position).getSubProfileName());

		String dateOfBirth = profiles.get(position).getSubProfileDateOfBirth();

		// The first pattern is the layout of the stored birth date and the second is the layout
		// shown in the row.
		String formattedDate = utils.reformatDate(dateOfBirth, "yyyy-MM-dd",
            "MMMM dd, yyyy");

		holder.dateView.setText(formattedDate);

		holder.genderView.setText(" - " + profiles.get(position).getSubProfileGender());

		// The click listener reads this position back from the tag to find the profile.
		holder.deleteText.setTag(position);
		// A parent profile (flag 1) hides the delete link. A recycled row may still hold an older
		// listener, but a hidden link cannot be tapped.
		if (profiles.get(position).getSubProfileIsParent() == 1)
			holder.deleteText.setVisibility(View.GONE);
		else {
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView deleteText = (TextView) v;
					int clickedPosition = Integer.parseInt(deleteText.getTag().toString());
					selectedPosition = clickedPosition;
					confirmDelete(activity, String.valueOf(profiles.get(selectedPosition).getUserId()), String.valueOf(profiles.get(selectedPosition).getSubProfileId()));
				}
			});
		}
		if (profiles.get(position).getSubProfileGender().contains("Female")) {
			holder.iconView.setImageResource(R.mipmap.icon_girl);
		}

        holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
		holder.iconView.setColorFilter(activity.getResources().getColor(R.color.color_primary),PorterDuff.Mode.SRC_ATOP);
		// Only the exact value "Male" gets the boy icon. Every other value gets the girl icon.
		if (profiles.get(position).getSubProfileGender().equals("Male")) {
			holder.iconView.setImageResource(R.mipmap.icon_boy);
		} else {
			holder.iconView.setImageResource(R.mipmap.icon_girl);
		}

		// The row whose position equals FrontEngine.highlightedProfilePosition is highlighted: light blue
		// rounded background, primary-coloured text and icon. Every other row gets a white
		// background with a separator-coloured border, normal text colour and a black icon tint.
		if (FrontEngine.highlightedProfilePosition == position) {
			utils.createRoundedDrawable(activity.getResources().getColor(R.color.color_light_blue_state), activity.getResources().getColor(R.color.color_primary), holder.titleView, false, 7);
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.color_primary));
			holder.dateView.setTextColor(activity.getResources().getColor(R.color.color_primary));
			holder.iconView.setColorFilter(activity.getResources().getColor(R.color.color_primary),PorterDuff.Mode.SRC_ATOP);
		} else {
			utils.createRoundedDrawable(activity.getResources().getColor(R.color.color_white), activity.getResources().getColor(R.color.color_section_separation), holder.titleView, false, 7);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
            holder.dateView.setTextColor(activity.getResources().getColor(R.color.text_color));
			holder.iconView.setColorFilter(activity.getResources().getColor(R.color.color_black),PorterDuff.Mode.SRC_ATOP);
		}


		convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));

		convertView.setId(position);

		return convertView;
	}

	private class ProfileViewHolder {

		private TextView titleView;
		private TextView dateView;
		private TextView genderView;
		private TextView deleteText;

		private ImageView iconView;

		private RelativeLayout layout;

	}

	/**
	 * Deletes one sub-profile on the server. It runs once for each confirmation, on the
	 * thread-pool executor.
	 */
	private class DeleteProfileTask extends AsyncTask<String, Void, String> {

		String status = "";
		String response = "";
		String code = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request. onPostExecute dismisses the dialog again
			// before it checks the result.
			utils.toggleProgressDialog("show", activity);
		}

		@Override
		protected String doInBackground(String... urls) {

			String urlString = urls[0];

			// The headers are passed as one name and value pair in a flat array.
			String[] headers = new String[2];
			headers[0] = "Content-Type";
			headers[1] = "application/json";

			response = FrontEngine.getInstance().deleteRequest(urlString, headers, activity.getApplicationContext());

			// Any response other than exactly "errorConnection" counts as success at this stage.
			// The JSON checked in onPostExecute decides whether anything changes.
			status = "success";

			if (response.equals("errorConnection")) {
				status = "errorConnection";
			}

			return status;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			utils.toggleProgressDialog("dismiss", activity);

			if (result.equals("success")) {

				try {
					// The "success" value is read through optString, so it may be a nested object
					// or a string that holds JSON. If it is missing, optString gives "", parsing
					// it throws JSONException, and the catch below leaves the list unchanged.
					JSONObject res = new JSONObject(response);
					JSONObject success = new JSONObject(res.optString("success"));
					code = success.optString("code");
					// The code is compared as text, so a numeric 200 also passes, because
					// optString turns it into "200".
					if (code.equals("200")) {
						// Removes the profile at the stored position from the shared profile list,
						// then shows that list again through setProfiles.
						FrontEngine.getInstance().getProfileList().removeProfile(profiles.get(selectedPosition));
						setProfiles(FrontEngine.getInstance().getProfileList().getProfiles());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A connection failure shows the network-error string in a dialog titled "Alert".
				if (result.equals("errorConnection")) {
					utils.showDialogWithTitle(activity.getResources().getString(R.string.dgts__network_error), activity, "Alert");
				} else {
					utils.showDialogWithTitle("Error", activity, "Alert");
				}
			}

		}

	}
}
