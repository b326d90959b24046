/*
 * Lists Answer entries in a RecyclerView as a mix of section headings and selectable time rows.
 * Each row layout holds both a heading view and a container for a time row, and binding shows one
 * and hides the other depending on the Answer's id. A time row shows a checked icon once its note
 * is non-empty and opens SelectTimeActivity for a result when tapped; heading rows take no taps.
 */
package com.app.readyvax.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.adversevent.SelectTimeActivity;
import com.app.readyvax.model.Answer;

import java.util.List;

public class VaccineTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Answer> items;
	private Activity activity;
	private Answer currentItem;
	/**
	 * Both are reloaded from assets on every bind; the regular face is used for time rows and the
	 * bold face for headings.
	 */
	public Typeface regularTypeface,boldTypeface;
	
	public VaccineTimeAdapter(Activity activity, List<Answer> items) {
		this.items = items;
		this.activity = activity;
	}
	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
		View view = LayoutInflater.from(activity).inflate(R.layout.vaccine_time_adapter, parent, false);
		return new TimeViewHolder(view);
	}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final TimeViewHolder timeHolder = (TimeViewHolder) holder;
		// During a normal bind getAdapterPosition equals the position parameter; the click
		// listener below uses the parameter.
		currentItem = items.get(holder.getAdapterPosition());
		regularTypeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
		boldTypeface =Typeface.createFromAsset(activity.getAssets(), "OpenSans-Bold.ttf");
		
		// Heading rows hide the container and drop any click listener a recycled time row left.
		if(currentItem.getId()==-2||currentItem.getId()==-3)
		{
			timeHolder.itemLayout.setOnClickListener(null);
			timeHolder.containerLayout.setVisibility(View.GONE);
			timeHolder.headingView.setVisibility(View.VISIBLE);
			timeHolder.headingView.setTypeface(boldTypeface);
			timeHolder.headingView.setText(currentItem.getText());
			// A heading's tag holds its id, which is either -2 or -3.
			timeHolder.headingView.setTag(currentItem.getId());
			// Resource 0 removes the background, so a heading row has none.
			timeHolder.itemLayout.setBackgroundResource(0);
		}
		else
		{
			timeHolder.titleView.setTypeface(regularTypeface);
			timeHolder.titleView.setText(currentItem.getText());
			timeHolder.titleView.setTag(currentItem.getId());
			timeHolder.containerLayout.setVisibility(View.VISIBLE);
			timeHolder.headingView.setVisibility(View.GONE);
			
			// An empty note shows the grey unchecked icon and any other note shows the checked
			// one; equals is called on the note, so it must be non-null.
			if(!currentItem.getNote().equals(""))
				timeHolder.forwardIconView.setBackgroundResource(R.mipmap.icon_tab_checked);
			else
				timeHolder.forwardIconView.setBackgroundResource(R.mipmap.icon_unchecked_gray);
			
			timeHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(activity, SelectTimeActivity.class);
					// This is the position captured when the row was bound.
					intent.putExtra("position", position);
					// The result comes back to the passed activity under request code 1101.
					activity.startActivityForResult(intent,1101);
			  		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
				}
			});
		}
		
	}
	
	
	static class TimeViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout itemLayout,containerLayout;
		private TextView titleView,headingView;
		private View lineView;
		private ImageView forwardIconView;
		TimeViewHolder(View itemView) {
			super(itemView);
		   	titleView = (TextView) itemView.findViewById(R.id.user_role_item_title);
		   	headingView = (TextView) itemView.findViewById(R.id.heading);
		   	lineView = (View) itemView.findViewById(R.id.line);
		   	itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLay);
		   	forwardIconView = (ImageView) itemView.findViewById(R.id.forward_icon);
		   	containerLayout = (LinearLayout) itemView.findViewById(R.id.container);
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

}
