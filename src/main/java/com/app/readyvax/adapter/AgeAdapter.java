/*
 * Feeds a ListView with plain text rows, one for each string in the list given to the constructor,
 * and reuses inflated rows through a view holder. The list is kept by reference, so changes made
 * by the caller appear after notifyDataSetChanged.
 */
package com.app.readyvax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;

import java.util.ArrayList;

public class AgeAdapter extends BaseAdapter{
	BaseActionBarFragmentActivity activity;
	ArrayList<String> items;
	LayoutInflater inflater;
	ViewHolder holder;
	Utils utils=new Utils();

	public AgeAdapter(BaseActionBarFragmentActivity activity,ArrayList<String> items){
		this.activity=activity;
		this.items=items;
	}
	
	public String getText(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		if(items!=null && items.size()>0){
			return items.size();
		}else return 0;
	}
	
	
	@Override
	public Object getItem(int position) {
		return getText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views are cached in its tag; a recycled row reuses the
			// cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_age_lv, null);
				holder.title=(TextView)convertView.findViewById(R.id.user_role_item_title);
				holder.divider=convertView.findViewById(R.id.line);
				holder.title.setTypeface(activity.regularTypeface);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Colour, text and background are set on every bind, so a recycled row never keeps the
			// look of the previous item.
			holder.title.setTextColor(activity.getResources().getColor(R.color.text_color));
			holder.title.setText(items.get(position));
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
			// The row's view id is set to its list position.
			convertView.setId(position);
			
		return convertView;
	}
	
	private class ViewHolder {
		TextView title;
		private View divider;
	}

}
