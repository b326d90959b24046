/*
 * Shows a plain message with an optional heading and an OK button that closes the dialog. onCreate
 * sizes the window, inflates alert_dialog and calls initViews, which loads two font assets, binds
 * the views and fills them from the constructor arguments.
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

public class MessageDialog extends Dialog implements
        View.OnClickListener {
    public Typeface boldFont, regularFont;
    private Callback callback;
    private String title = "";
    private String message = "";
    private Activity activity;

    public MessageDialog(Activity activity, String title, String message,
                         Callback callback) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.callback = callback;
        this.message = message;
        this.title = title;
    }

    private void initViews() {
        boldFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Regular.ttf");
        TextView okView = (TextView) findViewById(R.id.ok);
        okView.setTypeface(regularFont);
        okView.setOnClickListener(this);
        TextView headTextView = (TextView) findViewById(R.id.headText);
        // An empty title hides the heading entirely: for example, "" gives GONE, while "Error"
        // shows "Error". The title must be non-null, since equals is called on it.
        if (title.equals("")) {
            headTextView.setVisibility(View.GONE);
        } else {
            // Set to VISIBLE explicitly, so the heading shows whatever visibility the layout gives
            // it by default.
            headTextView.setVisibility(View.VISIBLE);
            headTextView.setTypeface(regularFont);
            headTextView.setText(title);
        }
        TextView descView = (TextView) findViewById(R.id.desc);
        descView.setText(message);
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

    public interface Callback {
        /**
         * The empty default body lets callers implement Callback without overriding anything; this
         * class never calls onOk.
         */
        default void onOk() {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // OK only dismisses; the stored callback is not invoked.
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
        setContentView(R.layout.alert_dialog);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
