/*
 * Shows a list of CountedText rows in a RecyclerView, each a title with a check box, and lets a
 * tap flip the row's count between 0 and 1. onCreateViewHolder inflates one row layout, the holder
 * looks up its views once, and onBindViewHolder fills them from the item and installs a click
 * listener. The count serves as both the check state and the typeface style, so 1 gives a checked,
 * bold row and 0 an unchecked, normal one. Taps change the items inside the list passed to the
 * constructor, so whoever holds that list sees the new counts.
 */
package com.app.readyvax.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.model.CountedText;

import java.util.List;

public class ImmunizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<CountedText> items;
	private Activity activity;
	/**
	 * Overwritten on every bind, so it holds the last bound item and not the row that gets tapped.
	 */
	private CountedText currentItem;
	public Typeface typeface;
	public ImmunizationAdapter(Activity activity, List<CountedText> items) {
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
		// There is only one row layout, so every position reports type 0.
		return 0;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
		View view = LayoutInflater.from(activity).inflate(R.layout.immuno_adapter, parent, false);
		return new ImmunizationViewHolder(view);
	}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ImmunizationViewHolder countholder = (ImmunizationViewHolder) holder;
		currentItem = items.get(position);
		typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
		// A recycled row takes its box and bold style from its own item's count.
		countholder.titleView.setTypeface(typeface, currentItem.getCount());
		countholder.titleView.setText(currentItem.getText());
		countholder.checkBox.setChecked(currentItem.getCount() == 1);
		
		countholder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout linear=((LinearLayout)v);
				CheckBox check=(CheckBox)v.findViewById(R.id.checkIcon);
				// Reads the row's position back from the tag written at the end of
				// onBindViewHolder; the tag holds an Integer, so toString followed by parseInt
				// recovers it.
				int selPosition = Integer.parseInt(linear.getTag().toString());
				CountedText addText = items.get(selPosition);
				// Going from unchecked to checked stores count 1, and going back stores 0. The
				// count is passed straight in as the style, where 0 is Typeface.NORMAL and 1 is
				// Typeface.BOLD.
				if(!check.isChecked())
				{
					check.setChecked(true);
					int count=1;
					addText.setCount(count);
					// A null typeface keeps only the style, so the row shows the default font in
					// that style until it is bound again.
					countholder.titleView.setTypeface(null,count);
					items.set(selPosition, addText);
				}
				else
				{
					check.setChecked(false);
					int count=0;
					addText.setCount(count);
					countholder.titleView.setTypeface(null,count);
					items.set(selPosition, addText);
				}
				
			}
		});
		
		 // The click listener above reads the position from this tag, so it has to be set on every
		 // bind.
		 countholder.itemLayout.setTag(position);
	}
	
	static class ImmunizationViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout itemLayout;
		private TextView titleView;
		private View lineView;
		private CheckBox checkBox;
		ImmunizationViewHolder(View itemView) {
			super(itemView);
		   	titleView = (TextView) itemView.findViewById(R.id.title);
		   	lineView = (View) itemView.findViewById(R.id.line);
		   	itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLay);
		   	checkBox = (CheckBox) itemView.findViewById(R.id.checkIcon);
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot in the list rather than the item in it.
		return position;
	}

}
