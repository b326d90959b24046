/*
 * Asks the user to confirm removing a profile, with Yes and No buttons. onCreate sizes the window,
 * inflates the layout and calls initViews, which loads two font assets, hides the heading, sets a
 * fixed question and gives each button its own anonymous listener. Yes dismisses the dialog and
 * then calls ConfirmListener.onConfirm(1); No only dismisses.
 */
package com.app.readyvax.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;

public class DeleteProfileDialog extends Dialog implements
        View.OnClickListener {
    public Typeface boldFont, regularFont;
    private ConfirmListener callback;
    private String profileId = "";
    private Activity activity;

    public DeleteProfileDialog(Activity activity, String profileId,
                               ConfirmListener callback) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.callback = callback;
        this.profileId = profileId;
    }

    private void initViews() {
        boldFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Regular.ttf");
        TextView yesView = (TextView) findViewById(R.id.yes);
        yesView.setTypeface(regularFont);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; callback must be non-null, or this
                // tap throws after the dialog is already gone.
                dismiss();
                callback.onConfirm(1);
            }
        });
        TextView noView = (TextView) findViewById(R.id.no);
        noView.setTypeface(regularFont);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView headTextView = (TextView) findViewById(R.id.headText);
        // The heading is hidden, so the question text is the only message shown.
        headTextView.setVisibility(View.GONE);
        TextView descView = (TextView) findViewById(R.id.desc);
        // The question is hard-coded here, not taken from a string resource or from the
        // constructor.
        descView.setText("Are you sure you want to remove this profile?");
        descView.setTypeface(regularFont);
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

    public interface ConfirmListener {

        /**
         * Receives 1 from the Yes button; no other value is passed anywhere in this class.
         */
        void onConfirm(int i);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
        // Window attributes are set first, then the layout is inflated, then initViews binds the
        // views it contains.
        setContentView(R.layout.delete_profile_alert);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
