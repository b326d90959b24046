/*
 * Shows a fixed list of VaccineDetail entries in a ListView, with no filtering. Each row shows the
 * vaccine's name in red and an icon. The first inflation builds a holder, looks up the views,
 * applies the regular typeface and stores the holder as the row's tag. Recycled rows get the
 * holder back from the tag and are then rebound in full.
 */
package com.app.readyvax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {

	BaseActionBarFragmentActivity activity;
	LayoutInflater inflater;
	Utils utils = new Utils();

	MainListViewHolder holder;

	ArrayList<VaccineDetail> items;

    public MainListAdapter(BaseActionBarFragmentActivity activity, ArrayList<VaccineDetail> items) {

		this.activity = activity;

		this.items = items;

	}

	public VaccineDetail getMenuItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0.
		if (items == null || items.size() < 1) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			holder = new MainListViewHolder();

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_list_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

			holder.nameView.setTypeface(activity.regularTypeface);

			convertView.setTag(holder);
		} else {
			holder = (MainListViewHolder) convertView.getTag();
		}


		holder.nameView.setTextColor(activity.getResources().getColor(R.color.red));
		// The vaccine ID is passed to setImageResource as a drawable resource ID, so every entry
		// shown here must carry a valid drawable ID in that field.
		holder.iconView.setImageResource(items.get(position).getVaccineId());
		holder.nameView.setText(items.get(position).getName());

		convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));

		// The row view's ID becomes its position, so a click handler can read the position from
		// the view.
		convertView.setId(position);

		return convertView;
	}

	private class MainListViewHolder {

		TextView nameView;
		private ImageView iconView;

	}

}
