/*
 * Binds each VaccineItem to a row with its name, a checkbox and a link that opens a
 * WhoShouldGetItDialog with the item's detail text. Tapping the checkbox area flips the state,
 * writes it to the item and records 1 or 0 under the vaccine id through FrontEngine.putTaken, so
 * the stored value then decides the checkbox on later binds. Rows are reused through a view
 * holder, and every bind resets visibility, text, checked state and listeners.
 */
package com.app.readyvax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.dialog.WhoShouldGetItDialog;
import com.app.readyvax.model.VaccineItem;

import java.util.ArrayList;

/**
 * Checkbox list of vaccines. A row's checked state comes from FrontEngine's takenByVaccineId keyed by
 * vaccine id, and falls back to isTaken() when there is no entry.
 */
public class RecommendedVaccineAdapter extends BaseAdapter{
	
	BaseActionBarFragmentActivity activity;
	ArrayList<VaccineItem> vaccines;
	LayoutInflater inflater;
	ViewHolder holder;
	Utils utils=new Utils();

	public RecommendedVaccineAdapter(BaseActionBarFragmentActivity activity,ArrayList<VaccineItem> vaccines){
		this.activity=activity;
		this.vaccines=vaccines;
	}
	
	public VaccineItem getVaccine(int position) {
		return vaccines.get(position);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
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
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_recommended_vaccines, null);
				holder.name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox);
				holder.name.setTypeface(activity.regularTypeface);
				holder.whoShould=(TextView)convertView.findViewById(R.id.tv_who_should);
				holder.whoShould.setTypeface(activity.regularTypeface);
				holder.checkLayout=(LinearLayout)convertView.findViewById(R.id.checkLay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			int detail=vaccines.get(position).getDetailLevel();
			// A detail level of 0 hides the link; any other value shows it.
			if(detail==0){
				holder.whoShould.setVisibility(View.GONE);
			}else{
				holder.whoShould.setVisibility(View.VISIBLE);
			}
			// The listener is replaced on every bind, so a recycled row opens the detail of the
			// item it currently shows.
			holder.whoShould.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new WhoShouldGetItDialog(activity, vaccines.get(position).getDetail()).show();
					
				}
			});
			holder.name.setText(vaccines.get(position).getVaccineName());
			// A stored 0 unchecks the box and any other stored value checks it.
			if(FrontEngine.getInstance().takenByVaccineId.size()>0 && FrontEngine.getInstance().takenByVaccineId.containsKey(vaccines.get(position).getVaccineId())){
				int taken=FrontEngine.getInstance().takenByVaccineId.get(vaccines.get(position).getVaccineId());
				if(taken==0) holder.checkBox.setChecked(false); else holder.checkBox.setChecked(true);
			}
			else
				holder.checkBox.setChecked(vaccines.get(position).isTaken());
			// The tag holds the position bound last, so the click handler acts on the row's
			// current item rather than the one the view was first inflated for.
			holder.checkLayout.setTag(position);
			holder.checkLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout l=(LinearLayout)v;
					CheckBox c=(CheckBox)v.findViewById(R.id.checkbox);
					int position=Integer.parseInt(l.getTag().toString());
					Integer taken=0;
					// Flips the checkbox and makes the item's taken flag and the stored value
					// agree with the new state. Example: an unchecked row gives taken = 1,
					// setTaken(true), a checked box and putTaken(id, 1); a checked row gives 0 and
					// false.
					if(c.isChecked()){
						taken=0;
						vaccines.get(position).setTaken(!c.isChecked());
						c.setChecked(false);
					}else{
						taken=1;
						vaccines.get(position).setTaken(!c.isChecked());
						c.setChecked(true);
					}
					FrontEngine.getInstance().putTaken(vaccines.get(position).getVaccineId(), taken);
				}
			});
		return convertView;
	}
	
	private class ViewHolder {
		TextView name,whoShould;
		CheckBox checkBox;
		LinearLayout checkLayout;
	}

}
