/*
 * Lets the user pick one of up to three vaccine groups for a kind of visit. The constructor stores
 * the title, the mode and the listener. onCreate sizes the window, inflates the layout and calls
 * initViews, which sets fonts, builds the heading, chooses option labels by mode and attaches one
 * shared listener to all three options. show then recolors the options after super.show.
 */
package com.app.readyvax.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;

public class VaccineSelectionDialog extends Dialog {
    /**
     * These are the index values sent to the listener: the first option gives 0, the second 1 and
     * the third 2.
     */
    public final int typeAll = 0;
    public final int typeOther = 1;
    public final int typeOther2 = 2;
    TextView cancelView;
    TextView titleView;
    TextView allView;
    TextView otherView;
    TextView otherView2;
    LinearLayout container;
    /**
     * Mode 0 hides the third option and keeps the layout's labels. Mode 1 replaces all three
     * labels and shows the third. Any other value leaves the views as inflated.
     */
    Integer mode = 0;
    String title;
    BaseActionBarFragmentActivity activity;
    SelectionListener listener;

    public VaccineSelectionDialog(BaseActionBarFragmentActivity activity, String title, int mode, SelectionListener listener) {
        super(activity, R.style.NewDialog);
        this.title = title;
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        this.listener = listener;
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        otherView = (TextView) findViewById(R.id.tv_other);
        otherView2 = (TextView) findViewById(R.id.tv_other_2);
        allView = (TextView) findViewById(R.id.tv_all);
        titleView = (TextView) findViewById(R.id.tv_title);
        container = (LinearLayout) findViewById(R.id.ll);
        cancelView.setTypeface(activity.boldTypeface);
        allView.setTypeface(activity.regularTypeface);
        otherView2.setTypeface(activity.regularTypeface);
        otherView.setTypeface(activity.regularTypeface);
        titleView.setTypeface(activity.boldTypeface);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // For example, a title of "Travel" gives "Vaccines for Travel Visits".
        titleView.setText("Vaccines for " + title + " Visits");
        if (mode == 0) {
            otherView2.setVisibility(View.GONE);
        } else if (mode == 1) {
            allView.setText("Recomended For You");
            otherView.setText("May Be Recomended For You");
            otherView2.setText("If Not Received As Child");
            otherView2.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identity comparisons map the tapped view to its index; a view that is none of
                // the three returns without effect.
                int index = -1;
                if (view == allView) index = typeAll;
                else if (view == otherView) index = typeOther;
                else if (view == otherView2) index = typeOther2;
                else return;
                // The listener is called before dismiss. With a null listener the tap does nothing
                // and the dialog stays open.
                if (listener != null) {
                    listener.onSelect(title, index);
                    dismiss();
                }
            }
        };
        allView.setOnClickListener(onClickListener);
        otherView2.setOnClickListener(onClickListener);
        otherView.setOnClickListener(onClickListener);
    }

    @SuppressWarnings("deprecation")
    protected void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
        setContentView(R.layout.dialog_selection_vaccine);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // This must come after super.show, since the first show runs onCreate, where allView and
        // the other options are found; before that they are null.
        allView.setTextColor(activity.getResources().getColor(R.color.color_primary));
        otherView.setTextColor(activity.getResources().getColor(R.color.color_primary));
        otherView2.setTextColor(activity.getResources().getColor(R.color.color_primary));
    }

    public interface SelectionListener {
        /**
         * object receives the title string given to the constructor.
         */
        void onSelect(Object object, int index);
    }

}
