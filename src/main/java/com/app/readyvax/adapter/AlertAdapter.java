/*
 * Renders Notification entries in a ListView, each row showing a name, an update date and an icon
 * chosen by the notification type. Rows follow the view-holder pattern. The first inflation looks
 * up the three views, applies the activity's regular typeface and stores the holder as the row's
 * tag. A recycled row gets its holder back from that tag. Every call to getView then sets the
 * title, the date and the icon again, so a recycled row never keeps content from the row it showed
 * before.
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
import com.app.readyvax.model.Notification;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter {

    BaseActionBarFragmentActivity activity;
    LayoutInflater inflater;
    Utils utils = new Utils();

    /**
     * Only holds the holder of the latest getView call. Each row's own holder lives in its view
     * tag.
     */
    AlertViewHolder holder;

    ArrayList<Notification> alerts;

    String viewerPrefix = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    public AlertAdapter(BaseActionBarFragmentActivity activity, ArrayList<Notification> alerts) {

        this.activity = activity;

        this.alerts = alerts;

    }

    public Notification getAlert(int position) {
        return alerts.get(position);
    }

    @Override
    public int getCount() {
        // The list is not checked for null, so it must be non-null before the list view asks for a
        // count.
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlert(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            holder = new AlertViewHolder();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the list view lays out the returned view itself.
            convertView = inflater.inflate(R.layout.alert_activity_adapter, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.titleView.setTypeface(activity.regularTypeface);

            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.dateView.setTypeface(activity.regularTypeface);

            holder.iconView = (ImageView) convertView.findViewById(R.id.alertUpdateIcon);

            convertView.setTag(holder);
        } else {
            holder = (AlertViewHolder) convertView.getTag();
        }

        Notification alert = alerts.get(position);



        // A null or empty name empties the title, also on a recycled row.
        if (alert.getName() != null && !alert.getName().equals("")) {
            holder.titleView.setText(alert.getName());
        } else {
            holder.titleView.setText("");
        }

        // getUpdatedAt must not be null here. An empty value empties the date, also on a recycled
        // row.
        if (!alert.getUpdatedAt().equals("")) {
            holder.dateView.setText(alert.getUpdatedAt());
        } else {
            holder.dateView.setText("");
        }

        // Only the exact, case-sensitive type "alert" gets the alert icon. Any other value gets
        // the update icon. getType must not return null.
        if (alert.getType().equals("alert")) {
            holder.iconView.setImageResource(R.mipmap.icon_alert_message);
        } else {
            holder.iconView.setImageResource(R.mipmap.icon_update_message);
        }

        return convertView;
    }

    private class AlertViewHolder {

        TextView titleView;
        TextView dateView;
        private ImageView iconView;

    }

}
