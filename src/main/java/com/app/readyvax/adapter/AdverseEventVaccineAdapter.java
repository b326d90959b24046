/*
 * Shows a checkable list of MenuOption entries in a RecyclerView, and a null entry in the list
 * becomes a row with a spinning progress bar instead. Each option's order value holds its
 * selection: non-zero means checked. Binding reads that value into the checkbox and the title
 * weight. Tapping a row flips the checkbox, writes 1 or 0 back into the same MenuOption and bolds
 * or unbolds the title. The adapter keeps the caller's list reference, so the caller sees these
 * order changes directly.
 */
package com.app.readyvax.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.model.MenuOption;

import java.util.List;

public class AdverseEventVaccineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Codes returned by getItemViewType: 0 selects the checkable row layout and 1 selects the
     * progress row.
     */
    private final int itemViewType = 0;
    private final int progressViewType = 1;
    private Activity activity;
    private List<MenuOption> vaccines;
    /**
     * Overwritten on every bind, so it only ever holds the most recently bound option.
     */
    private MenuOption currentVaccine;
    /**
     * Loaded again from the asset on each bind. Click listeners read this field when tapped, so
     * they use whichever instance was loaded last.
     */
    public Typeface typeface;

    public AdverseEventVaccineAdapter(Activity activity, List<MenuOption> vaccines) {
        this.vaccines = vaccines;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is laid out.
        return this.vaccines == null ? 0 : this.vaccines.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading placeholder. For example, [a, b, null] shows two checkable
        // rows followed by one progress row.
        return this.vaccines.get(position) == null ? progressViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.advers_event_vaccine_adapter, parent, false);
            return new EventViewHolder(itemView);
        } else if (viewType == progressViewType) {
            View progressView = LayoutInflater.from(activity).inflate(R.layout.progress_bar, parent, false);
            return new AdverseEventVaccineAdapter.ProgressViewHolder(progressView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderBase, int position) {
        if (holderBase instanceof EventViewHolder) {
            final EventViewHolder holder = (EventViewHolder) holderBase;
            // Both the label and the checked state come from this option.
            currentVaccine = vaccines.get(holderBase.getAdapterPosition());

            typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            holder.titleView.setTypeface(typeface);
            holder.titleView.setText(currentVaccine.getLabel());
            holder.titleView.setTag(currentVaccine.getIdentifier());

            // Any non-zero order counts as selected. For example, order 2 shows a ticked box and a
            // bold title, the same as order 1.
            holder.checkBox.setChecked(currentVaccine.getOrder() != 0);
            holder.titleView.setTypeface(typeface, currentVaccine.getOrder() != 0 ? Typeface.BOLD : Typeface.NORMAL);

            // The bound position is kept in the tags because the click listener parses it back
            // from the tapped view to find the option.
            holder.checkBox.setTag(position);
            holder.itemLayout.setTag(position);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // v is the row layout, so the checkbox is looked up inside the tapped row.
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkIcon);
                    final int clickedPosition = Integer.parseInt(v.getTag().toString());

                    final MenuOption clickedVaccine = vaccines.get(clickedPosition);

                    // The box is flipped first, and the new order is derived from the flipped
                    // state. An unchecked box becomes checked and stores order 1; a checked one
                    // becomes unchecked and stores 0.
                    checkBox.setChecked(!checkBox.isChecked());
                    clickedVaccine.setOrder(checkBox.isChecked() ? 1 : 0);

                    holder.titleView.setTypeface(typeface, (checkBox.isChecked() ? Typeface.BOLD : Typeface.NORMAL));

                    // clickedVaccine is the same object already in the list, so this write puts
                    // the mutated object back in its own slot.
                    vaccines.set(clickedPosition, clickedVaccine);
                }
            });

        } else if (holderBase instanceof ProgressViewHolder) {
            ProgressViewHolder progressHolder = (ProgressViewHolder) holderBase;
            // Progress rows carry no data and only spin.
            progressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are the row positions, so they are not stable when entries are inserted or
        // removed.
        return position;
    }


    static class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View divider;
        private LinearLayout itemLayout;
        private CheckBox checkBox;

        EventViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.user_role_item_title);
            divider = (View) view.findViewById(R.id.line);
            itemLayout = (LinearLayout) view.findViewById(R.id.itemLay);
            checkBox = (CheckBox) view.findViewById(R.id.checkIcon);
        }

    }

    /**
     * Inner (non-static) class, so it can reach the adapter's activity. The spinner is tinted once
     * when the holder is built, and recycled progress rows keep that tint.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Reads the activity of the adapter that creates the row.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        }
    }

}
