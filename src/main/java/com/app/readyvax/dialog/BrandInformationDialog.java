/*
 * Shows details for one BrandInfo taken from a list by index, with a title, a cancel button and up
 * to three underlined link labels. The constructor stores the list and the index. onCreate sizes
 * the window, inflates the layout and calls initViews, which reads the entry at that index and
 * hides each label whose URL is empty. Tapping a visible label dismisses the dialog and passes the
 * stored title and a link index to the SelectionListener, which decides what to open. Cancel only
 * dismisses.
 */
package com.app.readyvax.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.BrandInfo;

import java.util.ArrayList;

public class BrandInformationDialog extends Dialog implements View.OnClickListener {
    TextView cancelView;
    TextView titleView;
    TextView descView;
    TextView acipView;
    TextView cdcView;
    TextView fdaView;
    String title;
    BaseActionBarFragmentActivity activity;
    SelectionListener listener;
    private ArrayList<BrandInfo> items;
    /**
     * Starts at -1 but the constructor always overwrites it; it must be a valid position in items,
     * or items.get in initViews throws IndexOutOfBoundsException.
     */
    private int index = -1;
    private BrandInfo item;

    public BrandInformationDialog(BaseActionBarFragmentActivity activity, String title, ArrayList<BrandInfo> items, int index, SelectionListener listener) {
        super(activity, R.style.NewDialog);
        this.title = title;
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        this.index = index;
    }

    private void initViews() {
        // The entry is read when the dialog is created, not when it is constructed, so the list
        // must still hold a valid entry at this index when the dialog is first shown.
        item = items.get(index);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        // Typefaces come from fields of the host activity rather than being loaded from assets
        // here.
        cancelView.setTypeface(activity.boldTypeface);
        cancelView.setOnClickListener(this);
        descView = (TextView) findViewById(R.id.tv_desc);
        descView.setTypeface(activity.regularTypeface);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTypeface(activity.boldTypeface);
        titleView.setText(title);
        acipView = (TextView) findViewById(R.id.aciptxt);
        cdcView = (TextView) findViewById(R.id.cdctxt);
        fdaView = (TextView) findViewById(R.id.fdatxt);

        // Each label shows only when its own link is set.
        if (item.getAcipUrl().equals("")) {
            acipView.setVisibility(View.GONE);
        } else {
            // A non-empty URL gets a click listener, and the underline flag is OR-ed into the
            // existing paint flags so the label looks like a link. Each URL getter must return a
            // non-null value, since equals is called on the result.
            acipView.setOnClickListener(this);
            acipView.setPaintFlags(acipView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            acipView.setTypeface(activity.regularTypeface);
        }

        if (item.getCdcUrl().equals("")) {
            cdcView.setVisibility(View.GONE);
        } else {
            cdcView.setOnClickListener(this);
            cdcView.setPaintFlags(acipView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            cdcView.setTypeface(activity.regularTypeface);
        }

        if (item.getFdaUrl().equals("")) {
            fdaView.setVisibility(View.GONE);
        } else {
            fdaView.setOnClickListener(this);
            fdaView.setPaintFlags(acipView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            fdaView.setTypeface(activity.regularTypeface);
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.aciptxt:
                // With no listener the tap does nothing: the early return also leaves the dialog
                // open.
                if (listener == null) return;
                dismiss();
                // Each link label reports the dialog title with its index: 0 ACIP, 1 CDC, 2 FDA.
                listener.onSelect(title, 0);
                break;
            case R.id.cdctxt:
                if (listener == null) return;
                dismiss();
                listener.onSelect(title, 1);
                break;
            case R.id.fdatxt:
                if (listener == null) return;
                dismiss();
                listener.onSelect(title, 2);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
        // Window attributes are set first, then the layout is inflated, then initViews binds views
        // that only exist after inflation.
        setContentView(R.layout.brand_information_dialog);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface SelectionListener {
        /**
         * The title passed back is the string given to the constructor, not the BrandInfo entry,
         * so the receiver must use linkIndex to pick which URL to open.
         */
        void onSelect(Object title, int linkIndex);
    }

}
