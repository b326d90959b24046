/*
 * Fills a ListView-style list from LabeledCount entries, one row per entry with a text label and
 * an image. getView inflates a row only when no recycled view is given, stores the child views in
 * a holder set as the view's tag, and reuses that holder on later calls. The entry's count is used
 * as the drawable resource for the row image, and getItem returns the label rather than the entry
 * itself.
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
import com.app.readyvax.model.LabeledCount;

import java.util.ArrayList;

public class VaccineModifiedAdapter extends BaseAdapter { 
	
	ArrayList<LabeledCount> items;
	LabeledCount currentItem;
	/**
	 * Shared across getView calls; it only points at the holder of the row currently being filled.
	 */
	VaccineViewHolder holder ;
	Utils utils = new Utils();
	BaseActionBarFragmentActivity activity;
	LayoutInflater inflater;
	  public VaccineModifiedAdapter(BaseActionBarFragmentActivity activity, ArrayList<LabeledCount> sections ) {
		  this.activity=activity;
		  this.items=sections;
	   }

	  public String getLabel(int position){
		return items.get(position).getLabel();
	  }
	@Override
	public int getCount() {
		
		// A null list and an empty list both give 0 rows.
		if(items!=null&&items.size()>0)
		return items.size();
		else
			return 0;
	}


	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}


	@Override
	public long getItemId(int position) {
		
		return position;
	}
	  @Override
	  public View getView(final int position, View convertView, final ViewGroup parent) {

	    if (convertView == null) {
	    	holder = new VaccineViewHolder();
		    inflater = ( LayoutInflater ) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        // Inflated with no parent, so the layout params on the layout's root element are not
	        // applied.
	        convertView = inflater.inflate(R.layout.vaccine_modified_adapter, null); 

	        holder.nameView = (TextView) convertView.findViewById(R.id.text);
	        holder.nameView.setTypeface(activity.regularTypeface);
	        
	        
	        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
	        holder.imageView = (ImageView) convertView.findViewById(R.id.image);
	     
	        convertView.setTag(holder);
	    }
	    else
	    	holder = (VaccineViewHolder)convertView.getTag();

	    currentItem = items.get(position);
	    holder.nameView.setText(currentItem.getLabel());
	    // Each row view's id is set to its position.
	    convertView.setId(position);
	    // The count has to be a drawable resource id; a count of 0 clears the background.
	    holder.imageView.setBackgroundResource(currentItem.getCount());
	    return convertView;
	  }
	private class VaccineViewHolder
	{
		TextView nameView;
		private ImageView iconView;
		private ImageView imageView;
	}
}
