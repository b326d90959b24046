/*
 * Shows side-effect Options in a RecyclerView and opens a detail screen when one is tapped. A null
 * entry in the list stands for a loading row: getItemViewType maps it to the progress type, and
 * onCreateViewHolder inflates a tinted, indeterminate progress bar for it, while every other entry
 * becomes a title row. Binding puts the option's label on the title and its code in the title's
 * tag. The click listener reads both back from the tapped view to build the Intent for
 * SideEffectDetailActivity.
 */
package com.app.readyvax.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.adversevent.SideEffectDetailActivity;
import com.app.readyvax.model.Option;

import java.util.List;

public class SideEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Option> items;
	/**
	 * ProgressViewHolder reads it too.
	 */
	private Activity activity;
	/**
	 * Overwritten on each bind; the click listener does not use it and reads the tapped row's
	 * views instead.
	 */
	private Option currentItem;
	public Typeface typeface;
	/**
	 * There are two view types: 0 for an Option row and 1 for a null placeholder that shows
	 * progress.
	 */
	private final int viewTypeItem = 0;
	private final int viewTypeProgress = 1;
	public SideEffectAdapter(Activity activity, List<Option> items) {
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
		// The list may hold null entries, and any null position becomes a progress row; for
		// example, [a, b, null] gives types 0, 0, 1.
		return items.get(position) == null ? viewTypeProgress : viewTypeItem;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
		RecyclerView.ViewHolder vh = null;
		View view;
		if(viewType == viewTypeItem) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.side_effect_adapter, parent, false);
			vh = new SideEffectViewHolder(view);
		} else if(viewType == viewTypeProgress) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.progress_bar,
					parent, false);
			
			vh = new ProgressViewHolder(view);
		}
		 
		// getItemViewType only returns 0 or 1, so the two branches above cover every case it
		// produces.
		return vh;
	}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof SideEffectViewHolder) {
			final SideEffectViewHolder sideEffectHolder = (SideEffectViewHolder) holder;
			currentItem = items.get(position);
			typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
			sideEffectHolder.titleView.setTypeface(typeface);
		   	sideEffectHolder.titleView.setText(currentItem.getLabel());
		   	// The code travels in the tag so the click listener can send it as the "id" extra
		   	// without holding a reference to the item.
		   	sideEffectHolder.titleView.setTag(currentItem.getCode());
			sideEffectHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The clicked view is itemLayout, so the title has to sit inside that layout
					// for this lookup to find it.
					TextView titleview=(TextView) view.findViewById(R.id.user_role_item_title);
					Intent intent = new Intent(activity,SideEffectDetailActivity.class);
					intent.putExtra("screenName", "sideEffectDetail");
					intent.putExtra("title", "Side effect");
					intent.putExtra("description", activity.getResources().getString(R.string.side_effect_desc));
					intent.putExtra("name", titleview.getText().toString());
					// The tag holds the option's code and toString is called on it, so the code
					// has to be non-null when the row is bound.
					intent.putExtra("id", titleview.getTag().toString());
					activity.startActivity(intent);	
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			
		} else if (holder instanceof ProgressViewHolder) {
			((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
		}
	}
	
	class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
		public ProgressViewHolder(View itemView) {
			super(itemView);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			// Tints the spinner drawable with R.color.color_primary using SRC_IN, so the colour
			// replaces the drawable's own colour but keeps its shape.
			progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
		}
	}
	
	static class SideEffectViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout itemLayout;
		private TextView titleView;
		private View lineView;
		SideEffectViewHolder(View itemView) {
			super(itemView);
		   	titleView = (TextView) itemView.findViewById(R.id.user_role_item_title);
		   	lineView = (View) itemView.findViewById(R.id.line);
		   	itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLay);
		}
	}

}
