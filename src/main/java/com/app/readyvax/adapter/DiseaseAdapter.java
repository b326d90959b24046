/*
 * Feeds Tutorial entries to a ListView and filters them on a typed query. The constructor picks
 * the source set. In mode 0 it keeps only tutorials whose role is FrontEngine.userType or "all";
 * any other mode takes the list as given. allItems holds that source set, and every filter pass
 * searches it. items is what the list shows, and each filter result replaces it. After a pass the
 * list refreshes and the hosting activity, which must implement BooleanCallback, is told whether
 * nothing matched.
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
import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.Tutorial;

import java.util.ArrayList;

public class DiseaseAdapter extends BaseAdapter implements Filterable {

    BaseActionBarFragmentActivity activity;
    LayoutInflater inflater;
    Utils utils = new Utils();

    /**
     * Mode 0 keeps the role-filtered set and searches by keywords and name. Mode 1 keeps every
     * item and searches names only. Any other value keeps every item and searches like mode 0.
     */
    int mode;

    DiseaseViewHolder holder;

    BooleanCallback callback;

    ArrayList<Tutorial> items;

    ArrayList<Tutorial> allItems;

    private DiseaseFilter filter = new DiseaseFilter();

    public DiseaseAdapter(BaseActionBarFragmentActivity activity, ArrayList<Tutorial> items, int mode) {

        this.activity = activity;

        this.mode = mode;

        // The cast throws ClassCastException unless the activity implements BooleanCallback.
        this.callback = (BooleanCallback) this.activity;

        if (mode == 0) {
            // Mode 0 builds two separate lists with the same elements, so replacing items after a
            // filter pass leaves allItems intact. In the other modes both fields point at the
            // caller's list until the first filter result replaces items.
            this.items = new ArrayList<Tutorial>();
            allItems = new ArrayList<Tutorial>();
            for (int i = 0; i < items.size(); i++) {
                if (
                        items.get(i).getRole().equals(FrontEngine.userType) ||
                                items.get(i).getRole().equals("all")
                        ) {
                    this.items.add(items.get(i));
                     allItems.add(items.get(i));
                }
            }
        } else {
            this.items = items;
             allItems = items;
        }

    }

    /**
     * Returns the index of the last shown item whose identifier equals the argument's under ==. If
     * nothing matches, the result is 0, which cannot be told apart from a match in the first row.
     */
    public int indexOf(Tutorial item) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getIdentifier() == item.getIdentifier()) {
                index = i;
            }
        }
        return index;
    }

    public Tutorial getTutorial(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is already created when the field is initialised, so this branch only runs if
        // the field was cleared.
        if (filter == null) {
            filter = new DiseaseFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getTutorial(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            holder = new DiseaseViewHolder();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vaccine_diseas_adapter, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

            holder.nameView.setTypeface(activity.regularTypeface);

            convertView.setTag(holder);
        } else {
            holder = (DiseaseViewHolder) convertView.getTag();
        }


        Tutorial tutorial = getTutorial(position);

        holder.nameView.setText(tutorial.getName());

        convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));

        // The row view's ID becomes its position, so a click handler can read the position from
        // the view.
        convertView.setId(position);

        return convertView;
    }

    private class DiseaseViewHolder {

        TextView nameView;
        private ImageView iconView;

    }

    private class DiseaseFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is lowercased and trimmed once. A null constraint would throw here.
            String filterString = constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();

            // Each pass starts from the full set, so shortening the query widens the results as
            // well as narrowing them.
            final ArrayList<Tutorial> list = allItems;

            int count = list.size();

            final ArrayList<Tutorial> filteredList = new ArrayList<>(count);
            Tutorial tutorial;

            for (int y = 0; y < count; y++) {
                tutorial = list.get(y);

                // Name-only search. For example, "pox" matches "Chickenpox".
                if (mode == 1) {

                    if (allItems.get(y).getName().toLowerCase().contains(filterString)) {
                        filteredList.add(allItems.get(y));
                    }
                } else {
                    // Outside mode 1, an item with no keywords is added only when its name
                    // matches. For each keyword, a keyword hit adds the item. If that keyword
                    // misses but the name matches, the item is added instead. Either way the loop
                    // stops, so an item is added at most once.
                    String[] keywords = tutorial.getKeywords();
                    boolean noKeywordMatch = true;
                    if (keywords != null && keywords.length > 0) {
                        // Worked case: keywords ["cough", "flu"], query "flu", name "Influenza".
                        // "cough" misses, but the name contains "flu", so the item is added
                        // through the name branch and the loop stops before "flu" is tested.
                        for (int i = 0; i < keywords.length; i++) {

                            // Both tests use the trimmed query. For example, "flu " matches the
                            // keyword "flu" and the name "Flu shot".
                            if (keywords[i].toLowerCase().contains(filterString.toLowerCase().trim())) {
                                noKeywordMatch = false;
                                break;
                            } else {
                                if (allItems.get(y).getName().toLowerCase().contains(filterString)) {
                                    filteredList.add(allItems.get(y));
                                    break;
                                }
                            }
                        }
                    } else if (allItems.get(y).getName().toLowerCase().contains(filterString)) {
                        filteredList.add(allItems.get(y));
                    }

                    if (!noKeywordMatch) {
                        filteredList.add(tutorial);
                    }

                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the shown list. An empty query matches everything, because
            // every string contains "".
            items = (ArrayList<Tutorial>) results.values;
            // The list refreshes in both branches before the callback is called. The callback gets
            // true only when no item matched.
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
