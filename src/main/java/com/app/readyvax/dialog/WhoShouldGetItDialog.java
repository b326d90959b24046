/*
 * Shows a description with a cancel button that closes the dialog. The constructor stores the
 * description and the host activity. onCreate sizes the window, inflates dialog_who_should_get_it
 * and calls initViews, which applies the activity's typefaces, sets the description and wires
 * cancel.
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

public class WhoShouldGetItDialog extends Dialog {
    TextView cancelView;
    TextView titleView;
    TextView descView;
    LinearLayout container;
    String description;
    BaseActionBarFragmentActivity activity;

    public WhoShouldGetItDialog(BaseActionBarFragmentActivity activity, String description) {
        super(activity, R.style.NewDialog);
        this.description = description;
        this.activity = activity;
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        descView = (TextView) findViewById(R.id.tv_desc);
        // The title view gets only a typeface here; its text stays as the layout defines it.
        titleView = (TextView) findViewById(R.id.tv_title);
        container = (LinearLayout) findViewById(R.id.ll);
        cancelView.setTypeface(activity.boldTypeface);
        descView.setTypeface(activity.regularTypeface);
        titleView.setTypeface(activity.boldTypeface);
        // The description is shown as plain text; no HTML parsing or link handling is applied.
        descView.setText(description);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is the only control wired here, and it only dismisses; nothing is
                // reported back to the caller.
                dismiss();
            }
        });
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
        setContentView(R.layout.dialog_who_should_get_it);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

}
