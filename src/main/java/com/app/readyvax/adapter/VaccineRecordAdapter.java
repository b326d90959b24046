/*
 * Lists vaccine records as rows that show the vaccine name and its age range, reusing inflated
 * rows through a view holder. Items come straight from the list given to the constructor, and
 * every bind resets both texts and their colours.
 */
package com.app.readyvax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.VaccineItem;

import java.util.ArrayList;

public class VaccineRecordAdapter extends BaseAdapter{
	
	BaseActionBarFragmentActivity activity;
	ArrayList<VaccineItem> vaccines;
	LayoutInflater inflater;
	ViewHolder holder;
	Utils utils=new Utils();

	public VaccineRecordAdapter(BaseActionBarFragmentActivity activity,ArrayList<VaccineItem> vaccines){
		this.activity=activity;
		this.vaccines=vaccines;
	}
	
	public VaccineItem getVaccine(int position) {
		return vaccines.get(position);
	}

	@Override
	public int getCount() {
		// Zero rows when the list is null or empty.
		if(vaccines!=null && vaccines.size()>0){
			return vaccines.size();
		}else return 0;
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
			// Row views are looked up once, when the row is inflated, and cached in its tag for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_vaccine_record, null);
				holder.name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.row=(RelativeLayout)convertView.findViewById(R.id.ll_row);
				holder.toggle=((ImageView)convertView.findViewById(R.id.toggle));
				holder.name.setTypeface(activity.regularTypeface);
				holder.month=(TextView)convertView.findViewById(R.id.tv_month);
				holder.month.setTypeface(activity.regularTypeface);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The item is fetched once and used for both texts.
			VaccineItem vaccine=getVaccine(position);
			// With inverted false, createRoundedDrawable gives the month text the separator
			// colour; the next two lines then set both texts to the standard text colour, and that
			// colour is the one that remains.
			utils.createRoundedDrawable(activity.getResources().getColor(R.color.color_white), activity.getResources().getColor(R.color.color_section_separation), holder.month,false,15);
			holder.name.setTextColor(activity.getResources().getColor(R.color.text_color));
			holder.month.setTextColor(activity.getResources().getColor(R.color.text_color));
			holder.month.setText(vaccine.getAgeRange());
			holder.name.setText(vaccine.getVaccineName());
		return convertView;
	}
	
	private class ViewHolder {
		TextView name,month;
		ImageView toggle;
		RelativeLayout row;
	}

}
