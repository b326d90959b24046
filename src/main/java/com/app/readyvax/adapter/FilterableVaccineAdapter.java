/*
 * Feeds VaccineDetail names to a ListView and filters them on a typed query. items and allItems
 * start as the same list. Each filter pass builds a new list from allItems and assigns it to
 * items, so allItems keeps the full set. An item passes when its name contains the query, or else
 * when any of its keywords does, and a blank query restores every item. After each pass the list
 * refreshes and the hosting activity, through BooleanCallback, is told whether the result is
 * empty.
 */
package com.app.readyvax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.readyvax.BooleanCallback;
import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.VaccineDetail;

import java.util.ArrayList;

public class FilterableVaccineAdapter extends BaseAdapter implements Filterable {

	BaseActionBarFragmentActivity activity;
	LayoutInflater inflater;
	Utils utils = new Utils();

	VaccineViewHolder holder;

	BooleanCallback callback;

	ArrayList<VaccineDetail> items;

	ArrayList<VaccineDetail> allItems;

	private VaccineFilter filter = new VaccineFilter();

	public FilterableVaccineAdapter(BaseActionBarFragmentActivity activity, ArrayList<VaccineDetail> items) {

		this.activity = activity;

		this.items = items;
		allItems = items;

		// The activity must implement BooleanCallback, or this cast throws.
		callback = (BooleanCallback) this.activity;

	}

	/**
	 * Returns the last shown index whose vaccine ID equals the argument's. If none matches, the
	 * result is 0, the same as a match in the first row.
	 */
	public int indexOf(VaccineDetail item) {
		int index = 0;
		for (int i = 0; i < items.size(); i++) {

			if (items.get(i).getVaccineId() == item.getVaccineId()) {
				index = i;
			}
		}
		return index;
	}

	public VaccineDetail getVaccine(int position) {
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
	public Filter getFilter() {
		if (filter == null) {
			filter = new VaccineFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getVaccine(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			holder = new VaccineViewHolder();

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vaccine_diseas_adapter, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

			holder.nameView.setTypeface(activity.regularTypeface);

			convertView.setTag(holder);
		} else {
			holder = (VaccineViewHolder) convertView.getTag();
		}


		VaccineDetail vaccine = getVaccine(position);

		holder.nameView.setText(vaccine.getName());

		convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));

		convertView.setId(position);

		return convertView;
	}

	private class VaccineViewHolder {

		TextView nameView;
		private ImageView iconView;

	}

	private class VaccineFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			// Only lowercased here. Each comparison below trims it again, so "  MMR " is compared
			// as "mmr".
			final String filterString = charSequence.toString().toLowerCase();
			FilterResults results = new FilterResults();

			int count = allItems.size();
			final ArrayList<VaccineDetail> filteredList = new ArrayList<>(count);

			VaccineDetail vaccine;
			for (int i = 0; i < count; i++) {
				vaccine = allItems.get(i);
				String vaccineName = vaccine.getName();
				// A blank query adds the whole set on the first pass through the loop and then
				// stops, so every item appears once. If allItems is empty the loop never runs, and
				// the empty result makes the callback report true.
				if (filterString.toLowerCase().trim().equals("")) {
					filteredList.addAll(allItems);
					break;
				} else if (vaccineName.toLowerCase().contains(filterString.toLowerCase().trim())) {
					filteredList.add(vaccine);
				} else {
					String[] keywords = vaccine.getKeywords();
					boolean noKeywordMatch = true;
					if (keywords != null && keywords.length > 0) {
						// There is no break here, so every keyword is scanned. One hit is enough,
						// and the item is added only once, after the scan.
						for (int k = 0; k < keywords.length; k++) {
							String vaccineKeyword = keywords[k].toLowerCase();
							if (vaccineKeyword.contains(filterString.toLowerCase().trim())) {
								noKeywordMatch = false;
							}
						}

						if (!noKeywordMatch) {
							filteredList.add(vaccine);
						}
					}
				}
			}

			results.values = filteredList;
			results.count = filteredList.size();

			return results;

		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults r) {
			// The new list replaces the shown list, and the callback then reports true only when
			// it is empty.
			items = (ArrayList<VaccineDetail>) r.values;
			if (items.size() > 0) {
				notifyDataSetChanged();
				callback.onResult(false);
			} else {
				notifyDataSetChanged();
				callback.onResult(true);
			}
		}
	}

}
